package com.cynovik.guide.normal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import androidx.recyclerview.widget.RecyclerView;

import com.cynovik.guide.fragment.DownloadFrag;
import com.cynovik.sdk.core.LfyMaster;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {
    @BeforeClass
    public static void server() throws Exception {
        startServer("catalog.json");
    }

    @Test
    public void firstStartDownloadsCatalogThenShowsList() throws Exception {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(first.getSupportFragmentManager().findFragmentByTag("download"));
        MainActivity activity = startMain();
        RecyclerView list = activity.findViewById(com.cynovik.guide.R.id.recycler_view);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(5, LfyMaster.getInstance().getCatalogManager().getCatalogItems().size());
    }
}
