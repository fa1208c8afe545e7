/*
 * Robolectric test of the main screen's guide list. It covers the top-level categories, a
 * category's sub-list with prices, the Downloaded tours section ordered by distance from a mocked
 * location fix, and case-insensitive search. rows renders the adapter into a string by binding
 * every position itself, so rows off screen are checked too. expect polls until that string
 * matches.
 */
package com.cynovik.guide.normal;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.cynovik.guide.R;
import com.cynovik.sdk.core.*;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.Tasks;

import eu.davidea.viewholders.FlexibleViewHolder;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ListTest extends AppTestBase {
    @BeforeClass
    public static void server() throws Exception {
        startServer("catalog.json");
    }

    // rows: headers' titles, items' title|distance|tag (shown views only)
    static void expect(RecyclerView l, String rows) throws Exception {
        waitUntil(() -> rows(l).equals(rows));
    }

    // One holder per view type, bound from the last row up, as a scrolled list reuses them:
    // guide rows are bound into holders that category rows had.
    static String rows(RecyclerView l) {
        RecyclerView.Adapter a = l.getAdapter();
        var holders = new java.util.HashMap<Integer, RecyclerView.ViewHolder>();
        String s = "";
        for (int i = a.getItemCount() - 1; i >= 0; i--) {
            var h = holders.computeIfAbsent(a.getItemViewType(i), t -> a.createViewHolder(l, t));
            a.bindViewHolder(h, i);
            View v = ((FlexibleViewHolder) h).getContentView();
            // Header rows render as a bare TextView; guide rows give title|distance|tag, with
            // hidden views contributing empty text, e.g. "Art Quarter||€ 4.99".
            s = (v instanceof TextView ? ((TextView) v).getText() : text(v, R.id.guide_title) + "|"
                    + text(v, R.id.guide_distance) + "|" + text(v, R.id.guide_tag)) + ";" + s;
        }
        return s;
    }

    static CharSequence text(View v, int id) {
        TextView t = v.findViewById(id);
        return t.getVisibility() == View.VISIBLE ? t.getText() : "";
    }

    @Test
    public void listSubListPricesSortAndSearch() throws Exception {
        MainActivity a = startMain();
        var m = LfyMaster.getInstance();
        var c = m.getCatalogManager();
        RecyclerView top = a.findViewById(R.id.recycler_view);
        expect(top, "Tours;City tours||;Games||;");
        ((PaymentManager) m.getPaymentManager()).paymentSuccess("guide_g2", "r");
        // Position 1 is the City tours category under the Tours header.
        top.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(a.getMainLooper()).idle();
        var fm = a.getSupportFragmentManager();
        RecyclerView sub = fm.findFragmentByTag("sublist").requireView().findViewById(R.id.recycler_view);
        expect(sub, "City tours;Art Quarter||€ 4.99;Old Town Walk||;Royal Munich||;");
        // Position 3, after the header and two guides, opens the detail screen with id g2.
        sub.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals("g2", shadowOf(a).getNextStartedActivity().getStringExtra("com.cynovik.guide.id"));
        // The menu button is expected to leave the sub-list and show the top-level list again.
        a.findViewById(R.id.btn_menu).performClick();
        assertNull(fm.findFragmentByTag("sublist"));

        var l = new Location("");
        l.setLatitude(48.1374);
        l.setLongitude(11.5755);
        // a location fix through the list's own fused-location path
        FusedLocationProviderClient fused = mock(FusedLocationProviderClient.class);
        when(fused.getLastLocation()).thenReturn(Tasks.forResult(l));
        GuideListFrag list = (GuideListFrag) fm.findFragmentByTag("list");
        // Injected by reflection so that getLastLocation reads the mocked fix.
        ReflectionHelpers.setField(list, "mFusedLocationClient", fused);
        list.getLastLocation();
        // Once all five guides are downloaded, the Downloaded tours section lists them nearest
        // first, from 0 m for the guide at the fix to 4 Km for the farthest.
        for (String id : "g1 g2 g3 g4 g5".split(" ")) {
            m.getDownloadManager().download(c.findGuideById(id)).blockingAwait();
        }
        var all = "Downloaded tours;Old Town Walk|0 m|;Brewery Quest|547 m|;Royal Munich|551 m|;Art Quarter|1.6 Km|;"
                + "Garden Rally|4 Km|;Tours;City tours||;Games||;";
        expect(top, all);
        SearchView search = a.findViewById(R.id.search_view);
        // Uppercase QUEST still matches Brewery Quest, and the filtered list drops the Tours
        // categories; clearing the query restores everything.
        search.setQuery("QUEST", false);
        expect(top, "Downloaded tours;Brewery Quest|547 m|;");
        search.setQuery("", false);
        expect(top, all);
    }
}
