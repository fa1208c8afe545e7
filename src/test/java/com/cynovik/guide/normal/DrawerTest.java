/*
 * Robolectric tests of the main screen's navigation drawer, whose extra entries come from the
 * catalog's menus array. serve overwrites that array inside the running server before startMain,
 * so each test decides what the app downloads. openAll selects every menu item in order and
 * records what each one started, which turns the drawer's behaviour into one string to compare.
 */
package com.cynovik.guide.normal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.*;

import com.cynovik.guide.*;
import com.cynovik.guide.game.Settings;
import com.cynovik.sdk.core.LfyMaster;
import com.google.android.material.navigation.NavigationView;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.*;
import java.util.Objects;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends AppTestBase {
    @BeforeClass
    public static void server() throws Exception {
        startServer("catalog.json");
    }

    static void serve(String menus) throws Exception {
        // Writes into the server's private mCatalog field; it runs before startMain so the app's
        // catalog download receives the new menus.
        ReflectionHelpers.<JSONObject>getField(sServer, "mCatalog").put("menus", new JSONArray(menus));
    }

    static Menu menu(MainActivity a) {
        return ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
    }

    static String login(MainActivity a) {
        // Gives the logout item's title and whether the scoreboard item is visible, e.g. "Login
        // false" or "Logout true".
        return menu(a).findItem(R.id.nav_logout).getTitle() + " " + menu(a).findItem(R.id.nav_scoreboard).isVisible();
    }

    // what each entry opened: a link, or a screen's URL or class and title
    static String openAll(MainActivity a) {
        String s = "";
        for (int i = 0; i < menu(a).size(); i++) {
            a.onNavigationItemSelected(menu(a).getItem(i));
            // Each entry becomes null when nothing started, the data string for an implicit
            // intent, else the extra_url extra, falling back to the short class name plus the
            // BlogActivity title extra; every entry ends with a comma.
            var t = shadowOf(a).getNextStartedActivity();
            s += (t == null ? null : t.getComponent() == null ? t.getDataString() : Objects.toString(t.getStringExtra(
                    "extra_url"), t.getComponent().getShortClassName() + " " + t.getStringExtra("BlogActivity_extra_title"))) + ",";
        }
        return s;
    }

    @Test
    public void staticMenu() throws Exception {
        serve("[]");
        MainActivity a = startMain();
        var del = menu(a).findItem(R.id.nav_delete_tours);
        assertFalse(del.isVisible());
        LfyMaster l = LfyMaster.getInstance();
        l.getDownloadManager().download(l.getCatalogManager().findGuideById("g1")).blockingAwait();
        waitUntil(() -> del.isVisible() && menu(a).findItem(R.id.nav_about).isVisible());
        assertEquals("Login false", login(a));
        ActivityController<MainActivity> c = ReflectionHelpers.getField(shadowOf(a), "controller");
        assertEquals("com.cynovik.museum.BlogActivity News,mailto:" + BuildConfig.CONTACT_EMAIL + ",.AboutActivity null,"
                + "market://details?id=com.cynovik.guide,null," + l.getServerPath() + "/game/scoreboard/?user_id=,null,null,", openAll(a));
        // Confirms the most recently shown dialog; the wait below expects it to delete the cached
        // guides and replace the activity, which the controller reveals through c.get().
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitUntil(() -> !l.getDownloadManager().hasCachedAnyGuide() && c.get() != a);
        assertEquals("Logout true", login(c.get()));
    }

    @Test
    public void serverMenus() throws Exception {
        // ftp and SERVICES are not listed, blog 9 never loads
        serve("[{type:URL,url:'ftp://x'},{type:SERVICES},{type:BLOG,blog_id:9,titles:{en:x}},"
                + Files.readString(Path.of("stubs/data/menus.json")).substring(1));
        // The user id makes the scoreboard URL end in user_id=p; selecting the logout entry is
        // expected to clear it, as asserted below.
        Settings.getInstance().setUserId("p");
        MainActivity a = startMain();
        LfyMaster l = LfyMaster.getInstance();
        waitUntil(() -> l.getAnnouncementManager().isInitialized(1));
        assertEquals("null,https://www.example.com/,mailto:info@example.com,file://"
                + l.getAnnouncementManager().getAnnouncementFile(1) + ",null,market://details?id=com.cynovik.guide," + l.getServerPath()
                + "/game/scoreboard/?user_id=p,null,null,", openAll(a));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(Settings.getInstance().getUserId());
        assertTrue(RedeemTest.shown(a));
    }

    @Test
    public void oneMenuOpensFromMenuButton() throws Exception {
        // With REDEEM as the only served entry, the menu button is expected to open the redeem
        // dialog.
        serve("[{type:REDEEM}]");
        MainActivity a = startMain();
        a.findViewById(R.id.btn_menu).performClick();
        assertTrue(RedeemTest.shown(a));
    }
}
