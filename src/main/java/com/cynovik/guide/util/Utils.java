/*
 * Converts the catalog's coordinate type into a map-library LatLng.
 */
package com.cynovik.guide.util;

import com.cynovik.sdk.core.model.LfyCatalogItem;
import com.google.android.gms.maps.model.LatLng;

public class Utils {
    public static LatLng toLatLng(LfyCatalogItem.Coordinate coordinate) {
        // A guide without a coordinate gives null, which navigateByGoogleMap treats as "nothing to
        // navigate to".
        return coordinate == null ? null : new LatLng(coordinate.getLatitude(), coordinate.getLongitude());
    }
}
