/*
 * Puts one guide, found by its id argument, on the map as a single marker and centres the camera
 * on it at zoom 15 once the map has loaded. A marker click is passed to the hosting activity,
 * which must implement GuideDetailMapFragCallback.
 */
package com.cynovik.guide.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.cynovik.guide.util.Utils;
import com.cynovik.sdk.core.LfyMaster;
import com.cynovik.sdk.core.model.LfyCatalogItem;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

// Map of one guide: its marker, centred; a click on the marker goes back to the detail.
public class GuideDetailMapFrag extends SupportMapFragment implements OnMapReadyCallback {
    private static final float ZOOM = 15;

    public interface GuideDetailMapFragCallback {
        void onGuideMarkerClicked(LfyCatalogItem guide);
    }

    public static GuideDetailMapFrag newInstance(String id) {
        GuideDetailMapFrag frag = new GuideDetailMapFrag();
        Bundle args = new Bundle();
        args.putString("id", id);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onMapReady runs later, once the map object exists.
        getMapAsync(this);
    }

    @Override
    public void onMapReady(@NonNull GoogleMap map) {
        LfyCatalogItem guide = LfyMaster.getInstance().getCatalogManager()
                .findGuideById(requireArguments().getString("id"));
        LatLng position = guide == null ? null : Utils.toLatLng(guide.getCoordinate());
        // An unknown id or no usable coordinate leaves the map empty.
        if (position == null) {
            return;
        }
        Marker marker = map.addMarker(new MarkerOptions().position(position)
                .title(guide.getDefaultLocale().getTitle()));
        if (marker != null) {
            marker.setTag(guide);
        }
        // Returning true consumes the click, so the map neither opens the info window nor moves
        // the camera.
        map.setOnMarkerClickListener(m -> {
            ((GuideDetailMapFragCallback) requireActivity()).onGuideMarkerClicked(guide);
            return true;
        });
        // CameraUpdateFactory is usable once the map has loaded.
        map.setOnMapLoadedCallback(() -> map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, ZOOM)));
    }
}
