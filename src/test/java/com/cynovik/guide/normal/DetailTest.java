/*
 * Robolectric tests of the guide detail screen, run against the content server that is started
 * once per class. open runs startMain first and then builds GuideDetailActivity with the guide id
 * in an extra. One test walks a free game from Download to Started through the nickname dialog.
 * The other checks a paid guide's price, rotation and Up navigation.
 */
package com.cynovik.guide.normal;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;
import android.content.Intent;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.cynovik.guide.R;
import com.cynovik.guide.fragment.NicknameDialog;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class DetailTest extends AppTestBase {
    @BeforeClass
    public static void server() throws Exception {
        startServer("catalog.json");
    }

    static ActivityController<GuideDetailActivity> open(String id) throws Exception {
        startMain();
        return Robolectric.buildActivity(GuideDetailActivity.class,
                new Intent().putExtra("com.cynovik.guide.id", id)).setup();
    }

    @Test
    public void freeGameDownloadsThenStartsWithNickname() throws Exception {
        var d = open("g3").get();
        var fm = d.getSupportFragmentManager();
        TextView action = d.findViewById(R.id.detail_action);
        assertEquals("Brewery Quest", d.<TextView>findViewById(R.id.detail_title).getText().toString());
        assertEquals("Download", action.getText().toString());
        action.performClick();
        waitUntil(() -> "Start".contentEquals(action.getText()));
        action.performClick();
        waitUntil(() -> fm.findFragmentByTag("nickname") != null);
        var dialog = (AlertDialog) ((NicknameDialog) fm.findFragmentByTag("nickname")).getDialog();
        var ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Pressing OK with an empty name must leave the dialog open; only after a name is entered
        // does the second OK close it and the action read Started.
        ok.performClick();
        assertTrue(dialog.isShowing());
        dialog.<TextView>findViewById(R.id.nickname_name).setText("Bob");
        ok.performClick();
        waitUntil(() -> !dialog.isShowing());
        assertEquals("Started", action.getText().toString());
    }

    @Test
    public void paidGuidePriceRotationAndUp() throws Exception {
        var c = open("g2");
        var d = c.get();
        assertEquals("€ 2.99", d.<TextView>findViewById(R.id.detail_action).getText().toString());
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange();
        // assertSame shows the activity survived the landscape change instead of being recreated.
        assertSame(d, c.get());
        waitUntil(() -> d.getSupportFragmentManager().findFragmentByTag("detail") != null);
        // A Mockito spy lets the test verify that selecting the home item calls navigateUpTo with
        // an Intent for MainActivity.
        var spy = spy(d);
        spy.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        verify(spy).navigateUpTo(argThat(i -> i.getComponent().getClassName().equals(MainActivity.class.getName())));
    }
}
