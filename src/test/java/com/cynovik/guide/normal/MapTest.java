/*
 * Robolectric tests of the map views: switching the main screen between list and map, tapping
 * markers on the guide map, and the detail screen's map and directions. A mocked GoogleMap is
 * handed to each map fragment's onMapReady. click fetches the marker click listener the fragment
 * registered on that mock and invokes it to simulate a tap.
 */
package com.cynovik.guide.normal;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;
import android.widget.ImageView;
import com.cynovik.guide.MarkerPage;
import com.cynovik.guide.R;
import com.cynovik.guide.fragment.GuideDetailMapFrag;
import com.cynovik.guide.fragment.GuideMapFrag;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapTest extends AppTestBase {
    @BeforeClass
    public static void server() throws Exception {
        startServer("catalog.json");
    }

    static void click(GoogleMap map, Marker m) {
        var c = ArgumentCaptor.forClass(GoogleMap.OnMarkerClickListener.class);
        // verify defaults to exactly one call, so every tap also checks that the fragment
        // registered its listener only once.
        verify(map).setOnMarkerClickListener(c.capture());
        c.getValue().onMarkerClick(m);
    }

    @Test
    public void switchAndMarkersOpenGuideOrPage() throws Exception {
        var a = startMain();
        var fm = a.getSupportFragmentManager();
        ImageView b = a.findViewById(R.id.btn_map_image);
        b.performClick();
        waitUntil(() -> fm.findFragmentByTag("map") != null);
        assertEquals("List", b.getContentDescription());
        assertEquals(R.drawable.buttonbar_list, shadowOf(b.getDrawable()).getCreatedFromResId());
        var map = mock(GoogleMap.class);
        var m = mock(Marker.class);
        when(map.addMarker(any())).thenReturn(m);
        ((GuideMapFrag) fm.findFragmentByTag("map")).onMapReady(map);
        var tags = ArgumentCaptor.forClass(Object.class);
        // Every addMarker returns the same mock marker, so setTag must be called seven times on
        // it; the captured tags are replayed below.
        verify(m, times(7)).setTag(tags.capture());
        var t = tags.getAllValues();
        // Successive taps see tag 0, then 5, then 6: the first opens GuideDetailActivity flagged
        // from_map, the second opens MarkerPage with that tag as its serialized marker extra, and
        // the third starts nothing.
        when(m.getTag()).thenReturn(t.get(0), t.get(5), t.get(6));
        var s = shadowOf(a);
        // Drops the intents started during startup, so getNextStartedActivity returns only what
        // the taps start.
        s.clearNextStartedActivities();
        click(map, m);
        var i = s.getNextStartedActivity();
        assertEquals(GuideDetailActivity.class, shadowOf(i).getIntentClass());
        assertTrue(i.getBooleanExtra("from_map", false));
        click(map, m);
        i = s.getNextStartedActivity();
        assertEquals(MarkerPage.class, shadowOf(i).getIntentClass());
        assertEquals(t.get(5), i.getSerializableExtra("com.cynovik.guide.extra.marker"));
        click(map, m);
        assertNull(s.getNextStartedActivity());
        b.performClick();
        waitUntil(() -> fm.findFragmentByTag("list") != null);
        assertEquals("Map", b.getContentDescription());
    }

    @Test
    public void detailMapBackToInfoAndDirections() throws Exception {
        var d = DetailTest.open("g1").get();
        var fm = d.getSupportFragmentManager();
        shadowOf(d).clickMenuItem(R.id.action_map);
        waitUntil(() -> fm.findFragmentByTag("map") != null);
        var map = mock(GoogleMap.class);
        ((GuideDetailMapFrag) fm.findFragmentByTag("map")).onMapReady(map);
        // Tapping with a null marker is expected to take the detail map back to the detail
        // fragment.
        click(map, null);
        waitUntil(() -> fm.findFragmentByTag("detail") != null);
        shadowOf(d).clickMenuItem(R.id.action_directions);
        // The directions intent carries guide g1's coordinates as google.navigation:q=lat,lng.
        assertEquals("google.navigation:q=48.1374,11.5755", shadowOf(d).getNextStartedActivity().getDataString());
    }
}
