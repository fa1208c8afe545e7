/*
 * Builds an immutable map point from one server JSON object. The id, lat and lng keys are
 * required, because getInt and getDouble throw JSONException when they are absent. A missing title
 * becomes an empty string through optString. index_page is made absolute through
 * RequestUtil.toUrl, or left null when it is missing, JSON null or empty. Implementing
 * Serializable lets the point be passed in Intent extras.
 */
package com.cynovik.sdk.core.model;

import com.cynovik.sdk.core.util.RequestUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

// A point of the map; travels in Intent extras.
public class MapMarker implements Serializable {
    private final int mId;
    private final String mTitle;
    private final double mLatitude;
    private final double mLongitude;
    // absolute URL or null
    private final String mIndexPage;

    public MapMarker(JSONObject json) throws JSONException {
        mId = json.getInt("id");
        mTitle = json.optString("title");
        mLatitude = json.getDouble("lat");
        mLongitude = json.getDouble("lng");
        mIndexPage = json.isNull("index_page") || json.getString("index_page").isEmpty() ? null
                : RequestUtil.toUrl(json.getString("index_page"));
    }

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getIndexPage() {
        return mIndexPage;
    }
}
