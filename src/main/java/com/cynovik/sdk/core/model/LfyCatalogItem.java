/*
 * Models one catalog entry, which is a guide or a game, built from its server JSON. It exposes the
 * entry's localized texts, an optional coordinate and the distance to the user computed from it,
 * the store product id checked by PaymentManager, and image URLs sized on request. Nested types
 * hold one locale's texts, a coordinate and a category.
 */
package com.cynovik.sdk.core.model;

import android.location.Location;
import android.net.Uri;

import com.cynovik.sdk.core.LfyMaster;
import com.cynovik.sdk.core.util.RequestUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

// A guide or game of the catalog.
public class LfyCatalogItem {
    private final String mId;
    private final int mCategory;
    private final String mType;
    private final boolean mFree;
    private final String mPrice;
    private final String mCurrency;
    private final String mStoreProductId;
    private final Coordinate mCoordinate;
    private final String mImage;
    private final Map<String, LocaleResource> mLocales = new LinkedHashMap<>();
    // metres from the last location given to getDistance; -1 when unknown
    private float mDistance = -1;

    public LfyCatalogItem(JSONObject json) throws JSONException {
        // Only "id" is required. The optional fields default to 0, "" or false when missing.
        mId = json.getString("id");
        mCategory = json.optInt("category");
        mType = json.optString("type");
        mFree = json.optBoolean("free");
        mPrice = json.optString("price");
        mCurrency = json.optString("currency");
        mStoreProductId = json.optString("store_product_id");
        // JSONObject.isNull is also true for a missing key. An entry with only "lat" or only "lng"
        // therefore gets no coordinate.
        mCoordinate = json.isNull("lat") || json.isNull("lng") ? null
                : new Coordinate(json.getDouble("lat"), json.getDouble("lng"));
        mImage = json.optString("image");
        JSONObject locales = json.optJSONObject("locales");
        if (locales != null) {
            // Entries are kept in the order keys() yields them; this order decides which locale
            // counts as "first".
            for (Iterator<String> it = locales.keys(); it.hasNext(); ) {
                String locale = it.next();
                mLocales.put(locale, new LocaleResource(locales.getJSONObject(locale)));
            }
        }
    }

    public String getId() {
        return mId;
    }

    // the resource of the app's locale, else the first one
    public LocaleResource getDefaultLocale() {
        LocaleResource res = mLocales.get(LfyMaster.getInstance().getDefaultLocale());
        // Returns null only when the item has no locales at all. For example, with only "de" and
        // "fr" present and the app locale "en", the first of those two is returned.
        return res != null || mLocales.isEmpty() ? res : mLocales.values().iterator().next();
    }

    public boolean isGame() {
        // Outdoor games are games too, so isGame is true for both types.
        return "game".equals(mType) || isOutdoorGame();
    }

    public boolean isOutdoorGame() {
        return "outdoor_game".equals(mType);
    }

    public boolean isFree() {
        return mFree;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public String getStoreProductId() {
        return mStoreProductId;
    }

    public Coordinate getCoordinate() {
        return mCoordinate;
    }

    // A non-null location computes and stores the distance; null returns the stored one.
    public float getDistance(Location location) {
        // If the item has no coordinate, the value stays -1 forever, whatever location is passed.
        if (location != null && mCoordinate != null) {
            float[] results = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    mCoordinate.mLatitude, mCoordinate.mLongitude, results);
            // results[0] holds the distance in metres. It stays stored, so later calls with null
            // return it.
            mDistance = results[0];
        }
        return mDistance;
    }

    public int getCategory() {
        return mCategory;
    }

    public String getImageUrl(int width, int height) {
        // The size is appended as a query. For example, width 300 and height 200 give toUrl(image)
        // + "?w=300&h=200".
        return RequestUtil.toUrl(mImage) + "?w=" + width + "&h=" + height;
    }

    public static class LocaleResource {
        private final String mTitle;
        private final String mSubtitle;
        private final String mLocationName;

        LocaleResource(JSONObject json) {
            mTitle = json.optString("title");
            mSubtitle = json.optString("subtitle");
            mLocationName = json.optString("location_name");
        }

        public String getTitle() {
            return mTitle;
        }

        public String getSubtitle() {
            return mSubtitle;
        }

        public String getLocationName() {
            return mLocationName;
        }
    }

    public static class Coordinate {
        private final double mLatitude;
        private final double mLongitude;

        Coordinate(double latitude, double longitude) {
            mLatitude = latitude;
            mLongitude = longitude;
        }

        public double getLatitude() {
            return mLatitude;
        }

        public double getLongitude() {
            return mLongitude;
        }
    }

    public static class Category {
        private final int mId;
        private final int mIconRes;
        private final String mTitle;
        // icon path on the server, used when there is no icon resource
        private String mIcon;

        /**
         * Used for categories built inside the app with a drawable resource; the JSON constructor
         * passes 0 here.
         */
        public Category(int id, int iconRes, String title) {
            mId = id;
            mIconRes = iconRes;
            mTitle = title;
        }

        public Category(JSONObject json) throws JSONException {
            this(json.getInt("id"), 0, json.optString("title"));
            // The icon is null when the key is missing or holds JSON null.
            mIcon = json.isNull("icon") ? null : json.getString("icon");
        }

        public int getId() {
            return mId;
        }

        public String getTitle() {
            return mTitle;
        }

        public Uri getIconUri() {
            if (mIconRes != 0) {
                return Uri.parse("res:///" + mIconRes);
            }
            // Null when the category has neither a resource icon nor a server icon.
            return mIcon == null ? null : Uri.parse(RequestUtil.toUrl(mIcon));
        }
    }
}
