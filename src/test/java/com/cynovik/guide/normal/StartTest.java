package com.cynovik.guide.normal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.*;

import com.cynovik.guide.R;
import com.cynovik.sdk.core.LfyMaster;

import contentserver.ContentServer;

import java.net.ServerSocket;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {
    @BeforeClass
    public static void server() throws Exception {
        startServer("catalog.json");
    }

    static ActivityController<MainActivity> start(String link, boolean first) throws Exception {
        var c = Robolectric.buildActivity(MainActivity.class,
                new Intent(null, Uri.parse("cynovik://open?" + link))).setup();
        var fm = c.get().getSupportFragmentManager();
        // The "download" fragment must be present exactly when first is true, so every later start
        // in a test fails if it shows up again.
        assertEquals(first, fm.findFragmentByTag("download") != null);
        waitUntil(() -> LfyMaster.getInstance().getMarkerManager().isInitialized());
        // Simulates the Google Play request coming back OK with no data, and only then does the
        // helper wait for the "list" fragment.
        c.get().onActivityResult(MainActivity.REQUEST_CODE_GOOGLE_PLAY, MainActivity.RESULT_OK, null);
        waitUntil(() -> fm.findFragmentByTag("list") != null);
        return c;
    }

    @Test
    public void startsFromServerThenDiskAndOpensLinks() throws Exception {
        var c = start("", true);
        c.pause(); // so its list leaves the links to the next starts
        LfyMaster.init(c.get().getApplication(), sServer.getBaseUrl());
        c = start("guide=g2", false);
        assertEquals("g2", shadowOf(c.get()).getNextStartedActivity().getStringExtra("com.cynovik.guide.id"));
        c.pause();
        TextView code = start("invitation=INVITE-GAME", false).get().findViewById(R.id.redeem_code);
        assertEquals("INVITE-GAME", code.getText().toString());
    }

    @Test
    public void serverDownShowsErrorDialogThatRetries() throws Exception {
        // Binding port 0 picks a free port, and closing it at once leaves that port with no
        // listener, so LfyMaster's requests to it fail.
        var s = new ServerSocket(0);
        s.close();
        LfyMaster.init(RuntimeEnvironment.getApplication(), "http://localhost:" + s.getLocalPort());
        var fm = Robolectric.buildActivity(MainActivity.class).setup().get().getSupportFragmentManager();
        waitUntil(() -> fm.findFragmentByTag("error_dialog") != null);
        // The server starts on the same port only after the dialog is showing, so the click on the
        // positive button is a retry that can now succeed, which the wait on the marker manager
        // confirms.
        var up = ContentServer.start(s.getLocalPort(), "catalog.json");
        ((AlertDialog) ((DialogFragment) fm.findFragmentByTag("error_dialog")).getDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> LfyMaster.getInstance().getMarkerManager().isInitialized());
        up.stop();
    }
}
