/*
 * Prints the main screen twice, before and after its first-start loading, by listing fragments and
 * flattening the recycler view's visible rows into text. show and text only read views. The wait
 * between the two prints polls the marker manager until it reports initialized.
 */
package com.cynovik.guide.normal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cynovik.guide.R;
import com.cynovik.sdk.core.LfyMaster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import contentserver.ContentServer;

/**
 * Example start (README): the content server stand-in on this machine's port 8086 (the app's server_path setting)
 * and MainActivity in Robolectric as the host. The host's part only: it answers Play services' dialog as a device
 * would after an install, then prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        ContentServer server = ContentServer.start(8086, "catalog.json");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        show(activity);
        // Polls with no attempt limit, draining the main looper each round so main-thread
        // callbacks of the background loading can run.
        while (!LfyMaster.getInstance().getMarkerManager().isInitialized()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        activity.onActivityResult(MainActivity.REQUEST_CODE_GOOGLE_PLAY, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        show(activity);
        server.stop();
    }

    private static void show(MainActivity activity) {
        System.out.println("Title: " + activity.getTitle());
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            System.out.println("Fragment: " + fragment.getClass().getSimpleName() + " (" + fragment.getTag() + ")");
        }
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // list is null when the current layout has no recycler_view; only attached children are
        // printed, so rows off screen are not.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            System.out.println("Row: " + text(list.getChildAt(i)));
        }
    }

    /**
     * Flattens a row: a TextView gives its text, a ViewGroup joins its children's texts, and any
     * other view gives an empty string.
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = text(((ViewGroup) view).getChildAt(i));
            // The separator goes in only when text already exists and the new text is non-empty,
            // e.g. children "A", "", "B" give "A | B".
            texts.append(texts.length() > 0 && !text.isEmpty() ? " | " : "").append(text);
        }
        return texts.toString();
    }
}
