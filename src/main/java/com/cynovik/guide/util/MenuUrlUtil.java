/*
 * Runs the actions behind menu entries. These are opening feedback mail, rating in the store,
 * showing the scoreboard web page, deleting downloads, and logging in or out at the game server.
 * Intent launches go through start, which logs rather than throws when no app can handle them.
 * Login and logout store the user id in Settings and then recreate the activity so it redraws for
 * the new state.
 */
package com.cynovik.guide.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.cynovik.guide.R;
import com.cynovik.guide.WebViewActivity;
import com.cynovik.guide.game.Settings;
import com.cynovik.sdk.core.LfyMaster;
import com.cynovik.sdk.core.util.RequestUtil;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * The menu entries' actions and the app's own cynovik:// links.
 */
public final class MenuUrlUtil {
    public static final MenuUrlUtil INSTANCE = new MenuUrlUtil();
    private static final String TAG = "MenuUrlUtil";

    private MenuUrlUtil() {
    }

    /**
     * True for no URL (the entry needs none), web URLs and the cynovik:// links handleUrl knows.
     */
    public boolean canHandleUrl(String url) {
        // Blank URLs count as handled because the menu entry then acts without a link.
        if (StringUtils.isBlank(url)) {
            return true;
        }
        Uri uri = Uri.parse(url);
        return StringUtils.equalsAnyIgnoreCase(uri.getScheme(), "http", "https") || isFeedback(uri);
    }

    private static boolean isFeedback(Uri uri) {
        return "cynovik".equalsIgnoreCase(uri.getScheme()) && "feedback".equalsIgnoreCase(uri.getHost());
    }

    /**
     * Handles cynovik://feedback?mail=ADDR as a mail with the title as subject. False for anything else.
     */
    public boolean handleUrl(Activity activity, String url, String title) {
        // Web URLs return false here even though canHandleUrl accepts them, so the caller must
        // open those itself.
        if (StringUtils.isBlank(url) || !isFeedback(Uri.parse(url))) {
            return false;
        }
        String mail = StringUtils.defaultString(Uri.parse(url).getQueryParameter("mail"));
        // ACTION_SENDTO with a mailto URI limits the choice to mail apps. The entry's title
        // becomes the subject.
        start(activity, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mail))
                .putExtra(Intent.EXTRA_SUBJECT, title));
        return true;
    }

    public void rateApp(Activity activity) {
        // The market scheme opens the app-store page of this app's own package; without a store
        // app, start only logs.
        start(activity, new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    public void openScoreboard(Activity activity, boolean javaScript, String title) {
        // The user id is URI-encoded and a null id becomes empty, so the query never contains the
        // text "null".
        String url = LfyMaster.getInstance().getServerPath() + "/game/scoreboard/?user_id="
                + Uri.encode(StringUtils.defaultString(Settings.getInstance().getUserId()));
        // The parent class name is passed along so the web view can return to the activity that
        // opened it.
        activity.startActivity(WebViewActivity.createWithTitleAndUrl(activity, title, url, javaScript, false)
                .putExtra("extra_parent_activity_class", activity.getClass().getName()));
    }

    public void showDeleteContent(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.delete_tours_confirm)
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> LfyMaster.getInstance().getDownloadManager().deleteAll())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Logs out (forgets the user id) or logs in at the game server, then recreates the activity so
     * its menu shows the new state.
     */
    public void loginOrOut(Activity activity) {
        Settings settings = Settings.getInstance();
        // A non-blank id means logged in. Logging out is local only: no request is sent, and the
        // activity is recreated at once.
        if (StringUtils.isNotBlank(settings.getUserId())) {
            settings.setUserId(null);
            activity.recreate();
            return;
        }
        // The login request blocks, so it runs on an io thread. Recreate runs on the main thread,
        // and only after the id is stored.
        Completable.fromAction(() -> {
            Request request = new Request.Builder()
                    .url(LfyMaster.getInstance().getServerPath() + "/game/login/")
                    .post(RequestUtil.appendBaseParam(new MultipartBody.Builder().setType(MultipartBody.FORM)).build())
                    .build();
            try (Response response = LfyMaster.getInstance().getOkHttpClient().newCall(request).execute()) {
                // A body without "user_id" throws JSONException and ends in the error branch,
                // leaving the user logged out.
                settings.setUserId(new JSONObject(response.body().string()).getString("user_id"));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(activity::recreate, e -> Log.e(TAG, "login failed", e));
    }

    /**
     * Catches ActivityNotFoundException so that a missing handler app never crashes the menu
     * action.
     */
    private static void start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no app for " + intent.getData(), e);
        }
    }
}
