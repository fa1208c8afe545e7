/*
 * Loads the map markers from the server's JSON and keeps the list. JsonManager loads the saved
 * copy when the object is built and calls parse again after each server answer.
 */
package com.cynovik.sdk.core;

import com.cynovik.sdk.core.model.MapMarker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class MarkerManager extends JsonManager<LfyMaster.LfyMarkerManager> implements LfyMaster.LfyMarkerManager {
    /**
     * Has no initializer for the same reason as CatalogManager: parse may already have set it from
     * the super constructor.
     */
    private List<MapMarker> mMarkers;

    MarkerManager() {
        super("/markers/", "markers.json");
    }

    @Override
    void parse(JSONObject json, boolean fresh) throws JSONException {
        List<MapMarker> markers = new ArrayList<>();
        // "markers" is required; if it or any entry fails to parse, the old list is kept.
        JSONArray array = json.getJSONArray("markers");
        for (int i = 0; i < array.length(); i++) {
            markers.add(new MapMarker(array.getJSONObject(i)));
        }
        mMarkers = markers;
    }

    @Override
    public boolean isInitialized() {
        return mMarkers != null;
    }

    @Override
    public List<MapMarker> getMarkers() {
        return mMarkers;
    }
}
