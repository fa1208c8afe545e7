/*
 * Robolectric test of the invitation-code redeem dialog: how the main screen opens it, its error
 * messages, and a valid code. The valid code opens a guide's detail screen, where the same code
 * then unlocks the guide. shown runs pending fragment transactions first, so a dialog that was
 * just committed is found by its tag.
 */
package com.cynovik.guide.normal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cynovik.guide.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class RedeemTest extends AppTestBase {
    @BeforeClass
    public static void server() throws Exception {
        startServer("catalog.json");
    }

    static boolean shown(AppCompatActivity a) {
        a.getSupportFragmentManager().executePendingTransactions();
        return a.getSupportFragmentManager().findFragmentByTag("redeem_dialog") != null;
    }

    static void redeem(AppCompatActivity a, String code) {
        ((TextView) a.findViewById(R.id.redeem_code)).setText(code);
        a.findViewById(R.id.redeem_button).performClick();
    }

    @Test
    public void entriesOpenRedeemThatRedeemsCodes() throws Exception {
        MainActivity a = startMain();
        a.findViewById(R.id.btn_redeem_invitation).performClick();
        assertTrue(shown(a));
        a.onBackPressed();
        View banner = a.findViewById(R.id.company_banner);
        // Six banner taps leave the dialog hidden; the seventh opens it.
        for (int i = 0; i < 6; i++) banner.performClick();
        assertFalse(shown(a));
        banner.performClick();
        assertTrue(shown(a));
        a.onBackPressed();
        a.onNavigationItemSelected(DrawerTest.menu(a).findItem(R.id.nav_redeem));
        assertTrue(shown(a));
        TextView status = a.findViewById(R.id.redeem_status);
        redeem(a, "BAD");
        waitUntil(() -> "Unknown invitation code".contentEquals(status.getText()));
        redeem(a, "");
        // The empty-code message is checked after a fixed pause and one looper drain rather than
        // by polling.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Please enter an invitation code", status.getText().toString());
        redeem(a, "INVITE-OUTDOOR");
        waitUntil(() -> !shown(a));
        // A valid code closes the dialog and starts the guide's detail screen, built here from
        // that Intent.
        var d = Robolectric.buildActivity(GuideDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        View offer = d.findViewById(R.id.detail_redeem);
        assertTrue(offer.isShown());
        offer.performClick();
        assertTrue(shown(d));
        // Redeeming on the detail screen unlocks the guide, whose action then reads Started.
        redeem(d, "INVITE-OUTDOOR");
        waitUntil(() -> !shown(d));
        assertEquals("Started", ((TextView) d.findViewById(R.id.detail_action)).getText().toString());
    }
}
