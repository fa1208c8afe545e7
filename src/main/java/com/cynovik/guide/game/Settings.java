package com.cynovik.guide.game;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynovik.sdk.core.LfyMaster;

/**
 * Player data, kept in the "settings" preferences of the SDK's context.
 */
public class Settings {
    private static final Settings INSTANCE = new Settings();
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_NICK_NAME = "nick_name";
    private static final String KEY_EMAIL = "email";

    public static Settings getInstance() {
        return INSTANCE;
    }

    // Looked up on every call, so a new LfyMaster context (a new application) is used at once.
    private SharedPreferences prefs() {
        return LfyMaster.getInstance().getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public String getUserId() {
        return prefs().getString(KEY_USER_ID, null);
    }

    public void setUserId(String userId) {
        prefs().edit().putString(KEY_USER_ID, userId).apply();
    }

    public String getNickName() {
        return prefs().getString(KEY_NICK_NAME, null);
    }

    public void setNickName(String nickName) {
        prefs().edit().putString(KEY_NICK_NAME, nickName).apply();
    }

    public String getEmail() {
        return prefs().getString(KEY_EMAIL, null);
    }

    public void setEmail(String email) {
        prefs().edit().putString(KEY_EMAIL, email).apply();
    }
}
