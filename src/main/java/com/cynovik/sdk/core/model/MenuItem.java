/*
 * Parses one drawer entry from server JSON into a type, an optional URL, a blog id (0 when absent,
 * via optInt) and per-locale titles. A type that is missing or not in the enum gives an empty or
 * unknown name, so valueOf throws and the type becomes UNKNOWN instead of failing the parse.
 * Titles keep the server's order in a LinkedHashMap, so getTitle's fallback returns the first
 * title the server listed.
 */
package com.cynovik.sdk.core.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

// A drawer entry sent by the server.
public class MenuItem {
    private final MenuItemType mMenuType;
    private final String mUrl;
    private final int mBlogId;
    private final Map<String, String> mTitles = new LinkedHashMap<>();

    public MenuItem(JSONObject json) throws JSONException {
        MenuItemType type;
        try {
            type = MenuItemType.valueOf(json.optString("type"));
        } catch (IllegalArgumentException e) {
            type = MenuItemType.UNKNOWN;
        }
        mMenuType = type;
        mUrl = json.isNull("url") ? null : json.getString("url");
        mBlogId = json.optInt("blog_id");
        JSONObject titles = json.optJSONObject("titles");
        if (titles != null) {
            for (Iterator<String> it = titles.keys(); it.hasNext(); ) {
                String locale = it.next();
                mTitles.put(locale, titles.getString(locale));
            }
        }
    }

    public MenuItemType getMenuType() {
        return mMenuType;
    }

    // the title in locale, else the first one
    public String getTitle(String locale) {
        String title = mTitles.get(locale);
        // Example: with titles {en:x}, getTitle("de") returns "x"; with no titles at all it
        // returns null.
        return title != null || mTitles.isEmpty() ? title : mTitles.values().iterator().next();
    }

    public String getUrl() {
        return mUrl;
    }

    public int getBlogId() {
        return mBlogId;
    }
}
