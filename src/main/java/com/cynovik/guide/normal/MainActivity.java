/*
 * Runs the app's main screen. It shows a download screen until the catalog and marker managers are
 * initialized, and after that it shows either the guide list or the guide map in frag_container.
 * It also fills the navigation drawer, either from the catalog's server menus or from a fallback
 * XML menu. Four update streams, subscribed in observeDownloading, move the screen on from the
 * download fragment, rebuild the menus and toggle single drawer entries. Fragment tags such as
 * "download", "list", "map" and "sublist" act as shared state, and most click handlers and
 * resetBtnMenu branch on them.
 */
package com.cynovik.guide.normal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cynovik.guide.AboutActivity;
import com.cynovik.guide.BuildConfig;
import com.cynovik.guide.Constants;
import com.cynovik.guide.GuideApp;
import com.cynovik.guide.MarkerPage;
import com.cynovik.guide.R;
import com.cynovik.guide.WebViewActivity;
import com.cynovik.guide.fragment.DownloadFrag;
import com.cynovik.guide.fragment.GoogleServiceErrorDialog;
import com.cynovik.guide.fragment.GuideMapFrag;
import com.cynovik.guide.fragment.NetworkErrorDialog;
import com.cynovik.guide.fragment.RedeemFragment;
import com.cynovik.guide.game.Settings;
import com.cynovik.guide.manager.BlogManager;
import com.cynovik.guide.util.MenuUrlUtil;
import com.cynovik.museum.BlogActivity;
import com.cynovik.sdk.core.LfyMaster;
import com.cynovik.sdk.core.model.LfyCatalogItem;
import com.cynovik.sdk.core.model.MapMarker;
import com.cynovik.sdk.core.model.MenuItemType;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MainActivity extends AppCompatActivity implements GuideListFrag.GuideListFragCallback,
        GuideMapFrag.GuideMapCallback, RedeemFragment.RedeemCallback,
        NavigationView.OnNavigationItemSelectedListener,
        ActionBarDrawerToggle.DelegateProvider {

    /**
     * Passed to GoogleServiceErrorDialog, and matched again in onActivityResult, where RESULT_OK
     * brings up the default list or map view.
     */
    static final int REQUEST_CODE_GOOGLE_PLAY = 12;
    private static final String TAG = MainActivity.class.getName();
    /**
     * Holds the four subscriptions made in observeDownloading. onDestroy disposes of them and
     * clears the field.
     */
    private CompositeDisposable mDisposable;
    private DrawerLayout mDrawer;
    private NavigationView mNavigationView;

    private SwitchModeButton mSwitchModeButton;
    /**
     * Created on the thread that builds the activity, so the delayed resetBtnMenu calls posted
     * through it run on the main thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GuideApp.readLink(getIntent());
        setTitle(R.string.title_tour_list);
        setContentView(R.layout.main_activity);

        LfyMaster.LfyCatalogManager catalogManager = LfyMaster.getInstance().getCatalogManager();
        LfyMaster.LfyMarkerManager markerManager = LfyMaster.getInstance().getMarkerManager();

        // Both managers must be initialized; if either is not, the download fragment is shown
        // instead of the list or map.
        boolean isInitialized = catalogManager.isInitialized() && markerManager.isInitialized();

        observeDownloading();

        // Must run before showDefaultView and before the visibility checks below, because
        // switchToMap, switchToList and those checks all use mSwitchModeButton, which is assigned
        // here.
        initBtns();

        // Only on first creation. After a recreation the fragment manager restores its own
        // fragments, and adding the download fragment again would stack a second copy.
        if (savedInstanceState == null) {
            if (!isInitialized) {
                hideRedeemBar();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // While a fragment tagged "download" exists, Back sends the task to the
                // background, the switch button does nothing, and catalog and marker updates move
                // the screen on.
                fragmentTransaction.add(R.id.frag_container, new DownloadFrag(), "download");
                fragmentTransaction.commit();
            } else {
                // When Play services are missing, checkGoogleService shows its dialog and returns
                // false, and the default view then waits for onActivityResult.
                if(checkGoogleService()){
                    showDefaultView();
                }
            }
        }
        mDrawer = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawer,
                R.string.btn_drawer_menu, R.string.btn_drawer_menu);
        mDrawer.addDrawerListener(toggle);
        toggle.syncState();

        mNavigationView = findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(this);
        // Runs after mNavigationView is assigned, because checkDeleteMenu reads that field. It
        // also finishes by setting the menu button icon.
        initNavigationMenus(mNavigationView);

        // The catalog check always runs. Marker and blog checks start here only when everything is
        // already initialized; otherwise the catalog callback starts the marker check while the
        // download fragment is present.
        catalogManager.checkUpdate();
        if(isInitialized) {
            markerManager.checkUpdate();
            BlogManager.getInstance().checkUpdate();
            // With no catalog items there is nothing to switch between. The catalog update
            // callback shows the button again once items arrive.
            if(catalogManager.getCatalogItems() == null){
                mSwitchModeButton.setVisibility(View.GONE);
            }
        } else {
            mSwitchModeButton.setVisibility(View.GONE);
        }

    }

    /**
     * The delete-tours entry is visible only while the download manager reports at least one
     * cached guide, and the method returns early under one GuideApp flag. It is called when the
     * fallback menu is built and on every cache status emission. findItem can return null when the
     * server menus contain no delete entry.
     */
    private void checkDeleteMenu() {
        if (GuideApp.isLauschtour()) {
            return;
        }

        MenuItem item = mNavigationView.getMenu().findItem(R.id.nav_delete_tours);
        if (item != null) {
            item.setVisible(LfyMaster.getInstance().getDownloadManager().hasCachedAnyGuide());
        }
    }


    /**
     * Each server menu entry gets an order equal to its 1-based position in the list, skipped
     * entries included, so onNavigationItemSelected can map getOrder() - 1 back to the list. For
     * example, with [URL, MAP, SCOREBOARD] the URL entry gets order 1, MAP is left out but uses up
     * 2, and the scoreboard gets order 3, which maps back to index 2.
     */
    private void initNavigationMenus(NavigationView navigationView) {
        Menu menu = navigationView.getMenu();
        // The method runs again on every catalog update, so the old entries are removed first.
        menu.clear();
        List<com.cynovik.sdk.core.model.MenuItem> menuItems = LfyMaster.getInstance().getCatalogManager().getMenus();
        if (menuItems != null) {
            // a single menu entry is opened directly from the menu button instead of the drawer
            if (menuItems.size() != 1) {
                int order = 1;
                for (com.cynovik.sdk.core.model.MenuItem item : menuItems) {
                    MenuItemType itemType = item.getMenuType();
                    if (itemType == MenuItemType.SCOREBOARD) {
                        // The fixed id lets onResume find this entry and show it only while the
                        // user is logged in.
                        menu.add(Menu.NONE, R.id.nav_scoreboard, order, item.getTitle(LfyMaster.getInstance().getDefaultLocale()));
                    } else if (itemType != MenuItemType.SERVICES && itemType != MenuItemType.GUIDES &&
                            itemType != MenuItemType.MAP && itemType != MenuItemType.UNKNOWN
                            && MenuUrlUtil.INSTANCE.canHandleUrl(item.getUrl())) {
                        // DELETE_CONTENT gets nav_delete_tours so that checkDeleteMenu can find
                        // it. The other entries keep Menu.NONE and are told apart only by their
                        // order.
                        menu.add(Menu.NONE, itemType == MenuItemType.DELETE_CONTENT? R.id.nav_delete_tours : Menu.NONE,
                                order, item.getTitle(LfyMaster.getInstance().getDefaultLocale()));
                    }
                    // Incremented for every entry, including those that are not added, which keeps
                    // order - 1 equal to the list index.
                    order++;
                }
            }
        } else {
            // Used when the catalog has no server menus. The switch in onNavigationItemSelected
            // handles these entries by id.
            MenuInflater inflater = new MenuInflater(this);
            inflater.inflate(R.menu.activity_main_drawer, menu);

            checkDeleteMenu();

            // With no contact email constant, the feedback entry is hidden, since it builds its
            // link from that address.
            if (BuildConfig.CONTACT_EMAIL == null) {
                menu.findItem(R.id.nav_feedback).setVisible(false);
            }

            // The announcement stream can later change this entry's visibility based on
            // announcementManager.isInitialized(0).
            if (!BlogManager.getInstance().isBlogAvailable()) {
                menu.findItem(R.id.nav_about).setVisible(false);
            }
            if (!Constants.SHOW_REDEEM) {
                menu.findItem(R.id.nav_redeem).setVisible(false);
            }

            // The user counts as logged in when the stored user id is not blank. The entry then
            // reads "logout", and the scoreboard becomes visible.
            boolean isLogin = StringUtils.isNoneBlank(Settings.getInstance().getUserId());
            MenuItem item = menu.findItem(R.id.nav_logout);
            if(item != null) {
                item.setTitle(isLogin ? R.string.logout : R.string.login);
            }

            item = menu.findItem(R.id.nav_scoreboard);
            if(item != null){
                item.setVisible(isLogin);
            }

            // The asset is opened and closed only to test that it exists; without it the imprint
            // entry is hidden.
            try {
                getResources().getAssets().open("about_company.html").close();
            } catch (IOException e) {
                menu.findItem(R.id.nav_imprint).setVisible(false);
            }
        }

        // The icon depends on how many server menus there are, so it is recomputed whenever the
        // menu is rebuilt.
        resetBtnMenu();

    }

    /**
     * An open drawer is closed first. While the download fragment is present, the task moves to
     * the background instead of the activity finishing or popping fragments. The icon is then
     * reset, because a sublist may have just been popped.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            if (getSupportFragmentManager().findFragmentByTag("download") != null) {
                moveTaskToBack(true);
            } else {
                super.onBackPressed();
            }
        }

        resetBtnMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE_GOOGLE_PLAY){
            if(resultCode == Activity.RESULT_OK){
                showDefaultView();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The login state is read again on every resume, so a login or logout done in another
        // screen shows in both entries.
        super.onResume();

        // Shows the Play services dialog again on a resume while the services are missing and it
        // is not up.
        checkGoogleService();

        if (mNavigationView != null && mNavigationView.getMenu() != null) {
            boolean isLogin = StringUtils.isNotBlank(Settings.getInstance().getUserId());
            MenuItem item = mNavigationView.getMenu().findItem(R.id.nav_logout);
            if(item != null) {
                item.setTitle(isLogin ? R.string.logout:R.string.login);
            }

            item = mNavigationView.getMenu().findItem(R.id.nav_scoreboard);
            if(item != null){
                item.setVisible(isLogin);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing ends all four subscriptions, so their callbacks no longer touch the views
        // after the activity is destroyed.
        if (mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }
    }

    /**
     * Subscribes to catalog, cache status, marker and announcement updates. Every callback is
     * delivered on the main thread, because each callback touches views or fragments.
     */
    private void observeDownloading() {

        final LfyMaster.LfyCatalogManager catalogManager = LfyMaster.getInstance().getCatalogManager();
        final LfyMaster.LfyMarkerManager markerManager = LfyMaster.getInstance().getMarkerManager();
        LfyMaster.LfyAnnouncementManager announcementManager = LfyMaster.getInstance().getAnnouncementManager();

        mDisposable = new CompositeDisposable(
                catalogManager.observeUpdates()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(catalogUpdate -> {
                            // A catalog update that still leaves the catalog uninitialized shows a
                            // network error dialog. If the state is already saved, show throws
                            // IllegalStateException, which is caught, and the dialog is skipped.
                            if (!catalogManager.isInitialized()) {
                                try {
                                    NetworkErrorDialog.newInstance(true)
                                            .show(getSupportFragmentManager(), "error_dialog");
                                } catch (IllegalStateException e) {
                                }
                                return;
                            }
                            // While the download screen is up, a catalog update starts the marker
                            // check. The marker callback below then replaces the download screen.
                            if (getSupportFragmentManager().findFragmentByTag("download") != null) {
                                LfyMaster.getInstance().getMarkerManager().checkUpdate();
                            }
                            initNavigationMenus(mNavigationView);
                            if(mSwitchModeButton != null) {
                                List<LfyCatalogItem> items = catalogUpdate.getCatalogItems();
                                // Only a null list hides the button. An empty list still shows it.
                                boolean hasItems = items != null;
                                mSwitchModeButton.setVisibility(hasItems ? View.VISIBLE : View.GONE);
                            }
                        }),
                LfyMaster.getInstance().getDownloadManager()
                        .observeCacheStatus().observeOn(AndroidSchedulers.mainThread())
                        .subscribe(downloadResponse -> {
                            // Every cache status change re-evaluates whether the delete-tours
                            // entry is shown.
                            checkDeleteMenu();
                        }),
                markerManager.observeUpdates().observeOn(AndroidSchedulers.mainThread())
                        .subscribe(markerUpdate -> {
                            // Reacts only while the download screen is up. If Play services are
                            // available, the redeem bar and the default view replace it, because
                            // replace removes every fragment in frag_container. The blog check
                            // runs either way.
                            if (getSupportFragmentManager().findFragmentByTag("download") != null) {
                                if(checkGoogleService()){
                                    showRedeemBar();
                                    showDefaultView();
                                }
                                BlogManager.getInstance().checkUpdate();
                            }
                        }),
                announcementManager.observeUpdates().observeOn(AndroidSchedulers.mainThread())
                        .subscribe(announcementUpdate -> {
                            // The about entry is shown only once the announcement with id 0 is
                            // initialized.
                            MenuItem item = mNavigationView.getMenu().findItem(R.id.nav_about);
                            if(item != null){
                                item.setVisible(announcementManager.isInitialized(0));
                            }
                        })
        );
    }

    @Override
    public void openGuide(LfyCatalogItem guide) {
        // Opened from the list, so the detail screen gets fromMap false.
        openGuide(guide, false);
    }

    /**
     * RedeemFragment is added over the whole drawer_layout and put on the back stack. Back or the
     * menu button's popBackStackImmediate removes it again. The code is null when the dialog is
     * opened from the bar, the banner or a menu entry.
     */
    @Override
    public void redeemCode(String code) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.drawer_layout, RedeemFragment.newInstance(code), "redeem_dialog");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.addToBackStack("redeem");
        fragmentTransaction.commit();
    }

    /**
     * Chooses the menu button icon. A back arrow is shown while a sublist is on screen, an info
     * icon when there is exactly one server menu entry, and otherwise a drawer arrow drawable. The
     * drawer arrow is white on a dark nav bar and uses the text color otherwise.
     */
    private void resetBtnMenu() {
        ImageView imageView = findViewById(R.id.btn_menu);

        if(getSupportFragmentManager().findFragmentByTag("sublist") != null){
            imageView.setImageResource(R.drawable.button_back);
            return;
        }

        List<com.cynovik.sdk.core.model.MenuItem> menuItems = LfyMaster.getInstance().getCatalogManager().getMenus();
        if (menuItems != null && menuItems.size() == 1) {
            imageView.setImageResource(R.drawable.button_info);
        } else {
            DrawerArrowDrawable arrow = new DrawerArrowDrawable(this);
            if(GuideApp.sIsDarkNavBar) {
                arrow.setColor(Color.WHITE);
            } else {
                arrow.setColor(ResourcesCompat.getColor(getResources(), R.color.ios_text_color, getTheme()));
            }
            imageView.setImageDrawable(arrow);
        }
    }

    private void initBtns() {

        ImageView imageView = findViewById(R.id.btn_menu);
        // Popping a back stack entry, such as a sublist or the redeem dialog, takes priority. Only
        // when nothing was popped does the button open the single menu entry or toggle the drawer.
        imageView.setOnClickListener(v -> {

            if(getSupportFragmentManager().popBackStackImmediate()) {
                handler.postDelayed(() -> resetBtnMenu(), 500);
                return;
            }
            List<com.cynovik.sdk.core.model.MenuItem> menuItems = LfyMaster.getInstance().getCatalogManager().getMenus();
            if (menuItems != null && menuItems.size() == 1) {
                onMenuClicked(menuItems.get(0));
            } else {
                if (mDrawer.isDrawerOpen(GravityCompat.START)) {
                    mDrawer.closeDrawer(GravityCompat.START);
                } else {
                    mDrawer.openDrawer(GravityCompat.START);
                }
            }
        });

        if (GuideApp.isLauschtour()) {
            TextView textView = findViewById(R.id.btn_map_text);
            mSwitchModeButton = new TextViewSwitchButton(textView);
        } else {
            ImageView mapImageView = findViewById(R.id.btn_map_image);
            mSwitchModeButton = new ImageViewSwitchButton(mapImageView);
        }
        // Ignored on the download screen. From the list it switches to the map; from the map, or
        // when neither fragment exists, it switches to the list.
        mSwitchModeButton.setOnClickListener(v -> {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.findFragmentByTag("download") != null) {
                return;
            }

            if (fragmentManager.findFragmentByTag("list") != null) {
                switchToMap();
            } else {
                switchToList();
            }
        });

        findViewById(R.id.btn_redeem_invitation).setOnClickListener(v -> redeemCode(null));

        // showRedeemBar checks the same flag, so the bar stays hidden for the whole life of the
        // activity when the flag is off.
        if(!BuildConfig.SHOW_REDEEM_AT_BOTTOM) {
            hideRedeemBar();
        }

        // hidden entry to the redeem dialog: tap the company banner more than six times
        findViewById(R.id.company_banner).setOnClickListener(new View.OnClickListener() {

            // The counter is only ever incremented, so the seventh tap and every later tap open
            // the dialog.
            int clickCount = 0;

            @Override
            public void onClick(View v) {
                if(++clickCount > 6){
                    redeemCode(null);
                }
            }
        });
    }

    /**
     * Pops the top back stack entry first, such as a sublist or the redeem dialog, so the map
     * replaces the base screen; an IllegalStateException from the pop is ignored.
     * commitAllowingStateLoss lets the swap go through even after state has been saved, where
     * commit would throw, and this path is reached from stream callbacks and onActivityResult. The
     * icon is refreshed 500 ms later.
     */
    void switchToMap() {
        mSwitchModeButton.switchToMap();
        GuideMapFrag guideMapFrag = new GuideMapFrag();
        // The map zooms in to the guide unless the GuideApp flag is set.
        guideMapFrag.setZoomInToGuide(!GuideApp.isLauschtour());
        try {
            getSupportFragmentManager().popBackStackImmediate();
        }catch (IllegalStateException e){
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.replace(R.id.frag_container, guideMapFrag, "map");
        fragmentTransaction.commitAllowingStateLoss();

        handler.postDelayed(() -> resetBtnMenu(), 500);
    }

    /**
     * Unlike switchToMap, this pops nothing and refreshes the icon right away.
     */
    void switchToList() {
        mSwitchModeButton.switchToList();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.replace(R.id.frag_container, getListFrag(), "list");
        fragmentTransaction.commitAllowingStateLoss();

        resetBtnMenu();
    }

    /**
     * The sublist is added on top of the current fragment rather than replacing it, and it goes on
     * the back stack with the "sublist" tag. That tag makes resetBtnMenu keep the back icon, and
     * Back or the menu button pops the sublist.
     */
    void showSubList(Bundle arguments) {
        ImageView imageView = findViewById(R.id.btn_menu);
        imageView.setImageResource(R.drawable.button_back);

        Fragment subTourListFrag = new PlayTrailListFrag();
        subTourListFrag.setArguments(arguments);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.frag_container, subTourListFrag, "sublist");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * The map is chosen when the build flag asks for a map front page, when the catalog has no
     * item list, or when it has exactly one guide; otherwise the list is shown. For example, with
     * the flag off, three guides give the list and one guide gives the map.
     */
    void showDefaultView(){
        List<LfyCatalogItem> guideList = LfyMaster.getInstance().getCatalogManager().getCatalogItems();
        if (BuildConfig.UI_USE_MAP_FRONTPAGE || guideList == null || guideList.size() == 1) {
            switchToMap();
        } else {
            switchToList();
        }
    }

    private Fragment getListFrag() {
        return new GuideListFrag();
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. Otherwise it shows a non-cancelable error
     * dialog, which sends its result back under REQUEST_CODE_GOOGLE_PLAY, and returns false, so
     * callers hold back the default view.
     */
    private boolean checkGoogleService(){
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int result = apiAvailability.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            DialogFragment fragment = GoogleServiceErrorDialog.getInstance(result, REQUEST_CODE_GOOGLE_PLAY);
            fragment.setCancelable(false);
            try {
                // Not shown a second time while it is already up.
                if (getSupportFragmentManager().findFragmentByTag("google_play_dialog") == null) {
                    fragment.show(getSupportFragmentManager(), "google_play_dialog");
                }
            }catch (IllegalStateException e){
            }
            return false;
        }
        return true;
    }
    //region
    @Override
    public void openRedeemGuide(LfyCatalogItem guide) {
        // A redeemed guide opens the same way as one picked from the list, with fromMap false.
        openGuide(guide, false);
    }

    @Override
    public void openGuide(LfyCatalogItem guide, GuideMapFrag guideMapFrag) {
        // Opened from the map, so the detail screen gets fromMap true.
        openGuide(guide, true);
    }

    @Override
    public void onRedeemDetach() {
        // When the redeem fragment detaches, focus moves back to the main view.
        findViewById(R.id.mainview).requestFocus();
    }

    @Override
    public void openMarker(MapMarker marker, GuideMapFrag guideMapFrag) {
        // Markers without an index page do nothing when opened.
        if(marker.getIndexPage() != null) {
            startActivity(new Intent(this, MarkerPage.class).putExtra("com.cynovik.guide.extra.marker", marker));
        }

    }

    /**
     * A null guide is only logged to Crashlytics and does not open anything. Otherwise the detail
     * activity receives the guide id and whether it was opened from the map.
     */
    private void openGuide(LfyCatalogItem guide, boolean fromMap) {
        if (guide == null) {
            FirebaseCrashlytics.getInstance().log("MainActivity open guide with null guide");
            return;
        }
        Intent intent = new Intent(this, GuideDetailActivity.class);
        intent.putExtra("com.cynovik.guide.id", guide.getId());
        intent.putExtra(GuideDetailActivity.FROM_MAP, fromMap);
        startActivity(intent);
    }

    @Override
    public void hideRedeemBar() {
        // Hides the bar without any check, whereas showRedeemBar shows it only when
        // SHOW_REDEEM_AT_BOTTOM is set.
        findViewById(R.id.map_bottom_bar).setVisibility(View.GONE);
    }

    @Override
    public void showRedeemBar() {
        if(BuildConfig.SHOW_REDEEM_AT_BOTTOM) {
            findViewById(R.id.map_bottom_bar).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.

        String title = item.getTitle().toString();

        // With no server menus, the fallback XML ids are handled here, and each handled case
        // returns true. With server menus, the entry's order minus one indexes back into the same
        // list built in initNavigationMenus, and the method returns false, so NavigationView does
        // not mark the entry as selected.
        List<com.cynovik.sdk.core.model.MenuItem> menuItems = LfyMaster.getInstance().getCatalogManager().getMenus();
        if (menuItems == null) {
            switch (item.getItemId()) {
                case R.id.nav_about: {
                    startActivity(new Intent(this, BlogActivity.class)
                            .putExtra("BlogActivity_extra_title", item.getTitle().toString())
                            .putExtra("extra_parent_activity_class", MainActivity.class.getName()));
                    return true;
                }
                case R.id.nav_feedback: {
                    // The feedback link uses the app's own URL scheme with the contact email
                    // appended, and it is passed to MenuUrlUtil together with the entry title.
                    MenuUrlUtil.INSTANCE.handleUrl(MainActivity.this, "cynovik://feedback?mail=" + BuildConfig.CONTACT_EMAIL, title);
                    return true;
                }
                case R.id.nav_imprint: {
                    startActivity(new Intent(this, AboutActivity.class).putExtra("extra_parent_activity_class", MainActivity.class.getName()));
                    return true;
                }
                case R.id.nav_rate_app: {
                    MenuUrlUtil.INSTANCE.rateApp(this);
                    return true;
                }
                case R.id.nav_redeem: {
                    // The drawer closes before the redeem dialog opens over it. The scoreboard
                    // entry does the same, while the other entries leave the drawer as it is.
                    if (mDrawer != null) {
                        mDrawer.closeDrawer(GravityCompat.START);
                    }
                    redeemCode(null);
                    return true;
                }
                case R.id.nav_scoreboard: {
                    if (mDrawer != null) {
                        mDrawer.closeDrawer(GravityCompat.START);
                    }
                    MenuUrlUtil.INSTANCE.openScoreboard(this, true, title);
                    return true;
                }
                case R.id.nav_delete_tours: {
                    MenuUrlUtil.INSTANCE.showDeleteContent(this);
                    return true;
                }
                case R.id.nav_logout: {
                    MenuUrlUtil.INSTANCE.loginOrOut(this);
                    return true;
                }
            }

        } else {
            onMenuClicked(menuItems.get(item.getOrder() - 1));
        }
        return false;
    }

    /**
     * Runs one server menu entry by its type. Types with no case here, such as MAP, GUIDES,
     * SERVICES or UNKNOWN, do nothing.
     */
    private void onMenuClicked(com.cynovik.sdk.core.model.MenuItem menuItem) {

        String title = menuItem.getTitle(LfyMaster.getInstance().getDefaultLocale());
        switch (menuItem.getMenuType()) {
            case URL: {
                // MenuUrlUtil gets the URL first. Only when it reports that it did not handle the
                // URL does the URL open in the in-app web view.
                if (!MenuUrlUtil.INSTANCE.handleUrl(this, menuItem.getUrl(), title)) {
                    startActivity(WebViewActivity.createWithTitleAndUrl(this, title, menuItem.getUrl(), true, false)
                            .putExtra("extra_parent_activity_class", MainActivity.class.getName()));
                }
                break;
            }
            case BLOG: {
                // Opens a blog only after its announcement is initialized, and shows the
                // announcement's local file in the web view through a file URI.
                if (LfyMaster.getInstance().getAnnouncementManager().isInitialized(menuItem.getBlogId())) {
                    startActivity(WebViewActivity.createWithTitleAndUrl(this, title, Uri.fromFile(LfyMaster.getInstance().getAnnouncementManager().getAnnouncementFile(menuItem.getBlogId())).toString(), false, false)
                            .putExtra("extra_parent_activity_class", MainActivity.class.getName()));
                }
                break;
            }
            case REDEEM: {
                if (mDrawer != null) {
                    mDrawer.closeDrawer(GravityCompat.START);
                }
                redeemCode(null);
                break;
            }
            case RATE_APP: {
                MenuUrlUtil.INSTANCE.rateApp(this);
                break;
            }
            case SCOREBOARD: {
                MenuUrlUtil.INSTANCE.openScoreboard(this, true, title);
                return;
            }
            case DELETE_CONTENT: {
                MenuUrlUtil.INSTANCE.showDeleteContent(this);
                return;
            }
            case LOGOUT: {
                MenuUrlUtil.INSTANCE.loginOrOut(this);
                return;
            }
        }
    }
    //endregion

    public interface SwitchModeButton {
        void setOnClickListener(View.OnClickListener onClickListener);

        void setVisibility(int visible);

        void switchToList();

        void switchToMap();
    }

    /**
     * The icon and content description show the mode the button will switch to, not the current
     * one.
     */
    static class ImageViewSwitchButton implements SwitchModeButton {
        private final ImageView mView;

        public ImageViewSwitchButton(ImageView view) {
            mView = view;
            mView.setVisibility(View.VISIBLE);//show the switch button
        }

        @Override
        public void setVisibility(int visibility) {
            mView.setVisibility(visibility);
        }

        @Override
        public void switchToMap() {
            // Once the map is showing, the button offers the list.
            mView.setContentDescription(mView.getResources().getString(R.string.btn_list));
            mView.setImageResource(R.drawable.buttonbar_list);
        }

        @Override
        public void switchToList() {
            mView.setContentDescription(mView.getResources().getString(R.string.map));
            mView.setImageResource(R.drawable.buttonbar_map);
        }

        @Override
        public void setOnClickListener(View.OnClickListener onClickListener) {
            mView.setOnClickListener(onClickListener);
        }
    }

    /**
     * Works the same way as the image button, but with a text label and no separate content
     * description.
     */
    static class TextViewSwitchButton implements SwitchModeButton {
        private final TextView mView;

        public TextViewSwitchButton(TextView view) {
            mView = view;
            mView.setVisibility(View.VISIBLE);//show the switch button
        }

        @Override
        public void setVisibility(int visibility) {
            mView.setVisibility(visibility);
        }

        @Override
        public void switchToMap() {
            // Once the map is showing, the label offers the list.
            mView.setText(R.string.btn_list);
        }

        @Override
        public void switchToList() {
            mView.setText(R.string.map);
        }

        @Override
        public void setOnClickListener(View.OnClickListener onClickListener) {
            mView.setOnClickListener(onClickListener);
        }
    }
}
