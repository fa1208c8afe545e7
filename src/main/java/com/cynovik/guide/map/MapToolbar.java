/*
 * Opens navigation to a coordinate in another app. It tries the navigation URI scheme first, then
 * a geo URI, and logs if neither has a handler.
 */
package com.cynovik.guide.map;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.cynovik.guide.util.Log;
import com.google.android.gms.maps.model.LatLng;

public class MapToolbar {
    private static final String TAG = "MapToolbar";

    // Starts turn-by-turn navigation to latLng; without a navigation app, any map app showing it.
    public static void navigateByGoogleMap(Activity activity, LatLng latLng) {
        if (latLng == null) {
            // the guide has no coordinate
            return;
        }
        // For example, 48.1 and 11.5 give "48.1,11.5". The same string serves both URI forms.
        String q = latLng.latitude + "," + latLng.longitude;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + q)));
        } catch (ActivityNotFoundException e) {
            try {
                // Passing the point again as q asks the map app to place a marker there rather
                // than only centre on it.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + q + "?q=" + q)));
            } catch (ActivityNotFoundException e2) {
                // Nothing is shown to the user; the tap simply has no effect.
                Log.e(TAG, "no map app", e2);
            }
        }
    }
}
