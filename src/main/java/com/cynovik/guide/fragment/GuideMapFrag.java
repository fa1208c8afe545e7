/*
 * Draws every catalog guide that has a coordinate and every map marker, tagging each marker with
 * its source object so a click can tell them apart. Marker and info window clicks both go through
 * open(), which hands the tag to the hosting activity's GuideMapCallback. With
 * setZoomInToGuide(true) the camera frames all guide positions after the map loads; markers from
 * the marker manager do not count toward that frame.
 */
package com.cynovik.guide.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.cynovik.guide.util.Utils;
import com.cynovik.sdk.core.LfyMaster;
import com.cynovik.sdk.core.model.LfyCatalogItem;
import com.cynovik.sdk.core.model.MapMarker;

import java.util.ArrayList;
import java.util.List;

/**
 * Map of the catalog's guides and the map markers. Each map marker's tag is its guide or MapMarker;
 * a click hands it to the activity's GuideMapCallback.
 */
public class GuideMapFrag extends SupportMapFragment implements OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {
    private static final float GUIDE_ZOOM = 15;
    /**
     * Pixels kept clear around the bounds when several guides are framed.
     */
    private static final int BOUNDS_PADDING = 100;

    /**
     * Read only in onMapReady, so it must be set before the map is ready to take effect.
     */
    private boolean mZoomInToGuide;

    public interface GuideMapCallback {
        void openGuide(LfyCatalogItem guide, GuideMapFrag guideMapFrag);

        void openMarker(MapMarker marker, GuideMapFrag guideMapFrag);
    }

    public void setZoomInToGuide(boolean zoomInToGuide) {
        mZoomInToGuide = zoomInToGuide;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getMapAsync(this);
    }

    @Override
    public void onMapReady(@NonNull GoogleMap map) {
        map.setOnMarkerClickListener(this);
        map.setOnInfoWindowClickListener(this);

        List<LatLng> guidePositions = new ArrayList<>();
        List<LfyCatalogItem> guides = LfyMaster.getInstance().getCatalogManager().getCatalogItems();
        if (guides != null) {
            for (LfyCatalogItem guide : guides) {
                // Guides without a usable coordinate get no marker and are left out of the frame.
                LatLng position = Utils.toLatLng(guide.getCoordinate());
                if (position != null) {
                    addMarker(map, position, guide.getDefaultLocale().getTitle(), guide);
                    guidePositions.add(position);
                }
            }
        }
        List<MapMarker> markers = LfyMaster.getInstance().getMarkerManager().getMarkers();
        if (markers != null) {
            for (MapMarker marker : markers) {
                // Map markers are added without a coordinate check and never enter guidePositions.
                addMarker(map, new LatLng(marker.getLatitude(), marker.getLongitude()), marker.getTitle(), marker);
            }
        }

        // The camera can only move once the map has its size.
        if (mZoomInToGuide && !guidePositions.isEmpty()) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng position : guidePositions) {
                builder.include(position);
            }
            LatLngBounds bounds = builder.build();
            // A single position gives bounds of zero size, so it is centred at zoom 15 instead of
            // framed. Example: guides at two points are both framed with 100 px padding; one guide
            // is centred.
            boolean single = guidePositions.size() == 1;
            map.setOnMapLoadedCallback(() -> map.moveCamera(single
                    ? CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), GUIDE_ZOOM)
                    : CameraUpdateFactory.newLatLngBounds(bounds, BOUNDS_PADDING)));
        }
    }

    private static void addMarker(GoogleMap map, LatLng position, String title, Object tag) {
        Marker marker = map.addMarker(new MarkerOptions().position(position).title(title));
        if (marker != null) {
            marker.setTag(tag);
        }
    }

    @Override
    public boolean onMarkerClick(@NonNull Marker marker) {
        // False for a marker with no known tag lets the map's default click handling run.
        return open(marker);
    }

    @Override
    public void onInfoWindowClick(@NonNull Marker marker) {
        open(marker);
    }

    private boolean open(Marker marker) {
        Object tag = marker.getTag();
        // The activity must implement GuideMapCallback.
        GuideMapCallback callback = (GuideMapCallback) getActivity();
        if (tag instanceof LfyCatalogItem) {
            callback.openGuide((LfyCatalogItem) tag, this);
        } else if (tag instanceof MapMarker) {
            callback.openMarker((MapMarker) tag, this);
        } else {
            return false;
        }
        return true;
    }
}
