/*
 * Shows a map marker's index page, taking both the title and the URL from the MapMarker passed in
 * the intent.
 */
package com.cynovik.guide;

import com.cynovik.sdk.core.model.MapMarker;

/**
 * The index page of a map marker.
 */
public class MarkerPage extends WebViewActivity {
    private MapMarker getMarker() {
        // Read anew on each call; the caller must put a serializable MapMarker under this key.
        return (MapMarker) getIntent().getSerializableExtra("com.cynovik.guide.extra.marker");
    }

    @Override
    protected String getPageTitle() {
        return getMarker().getTitle();
    }

    @Override
    protected String getPageUrl() {
        return getMarker().getIndexPage();
    }
}
