/*
 * Shows one catalog guide, found by the id in the launching intent, in a single container that
 * holds either the detail fragment (tag "detail") or the map fragment (tag "map"). The info and
 * map menu items switch between the two, and switchToInfo is the shared path back to the detail
 * view, used by the menu, by rotation and by map marker clicks. Lifecycle events, activity results
 * and nickname dialog calls are passed to one GuideDetailCallback created first in onCreate. A
 * redeem callback can mark the shown guide's game as started.
 */
package com.cynovik.guide.normal;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NavUtils;
import androidx.fragment.app.FragmentTransaction;

import com.cynovik.guide.BaseNavUpActivity;
import com.cynovik.guide.BuildConfig;
import com.cynovik.guide.R;
import com.cynovik.guide.fragment.GuideDetailCallback;
import com.cynovik.guide.fragment.GuideDetailFrag;
import com.cynovik.guide.fragment.GuideDetailMapFrag;
import com.cynovik.guide.fragment.NicknameDialog;
import com.cynovik.guide.fragment.RedeemFragment;
import com.cynovik.guide.map.MapToolbar;
import com.cynovik.guide.util.Utils;
import com.cynovik.sdk.core.LfyMaster;
import com.cynovik.sdk.core.model.LfyCatalogItem;

public class GuideDetailActivity extends BaseNavUpActivity
		implements GuideDetailFrag.ActivityCallback, NicknameDialog.NicknameCallback, RedeemFragment.RedeemCallback,
		GuideDetailMapFrag.GuideDetailMapFragCallback {
	public      static final String FROM_MAP = "from_map";
	private     GuideDetailCallback mCallback;
	private     int                 mOrientation;
	@Nullable
	private     MenuItem            mInfo;
	@Nullable
	private     MenuItem            mMap;
	private     LfyCatalogItem      mGuide;
	private     static final String TAG      = "GuideDetailActivity";

	public GuideDetailActivity() {
		// -1 means no orientation recorded yet; onCreate replaces it with the real value.
		mOrientation = -1;
	}

	@Override
	protected void onCreate(Bundle bundle) {
		// Created before super.onCreate so it is already non-null if fragments restored there ask
		// for getCallback().
		mCallback = new GuideDetailCallback(this);
		super.onCreate(bundle);
		String tourId = getIntent().getStringExtra("com.cynovik.guide.id");
		mGuide = LfyMaster.getInstance().getCatalogManager().findGuideById(tourId);
		mOrientation = getResources().getConfiguration().orientation;
		// An unknown id ends the activity without setting any content; mCallback still exists for
		// the later onPause and onDestroy calls.
		if (mGuide == null) {
			finish();
		}
		else {
			setTitle(mGuide.getDefaultLocale().getTitle());
			getSupportActionBar().setTitle(mGuide.isGame() ? R.string.treasure_hunt : R.string.guide);
			getSupportActionBar().setHomeActionContentDescription(R.string.btn_navigate_up);
			FrameLayout frameLayout = new FrameLayout(this);
			frameLayout.setId(R.id.main);
			setContentView(frameLayout);
			// Only on first creation; after recreation the fragment manager restores whichever
			// fragment was shown, and replacing here would discard it.
			if (bundle == null) {
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.main, GuideDetailFrag.newInstance(mGuide.getId()), "detail");
				fragmentTransaction.commit();
			}
		}
	}

	@Override
	protected void navUpInternal() {
		NavUtils.navigateUpTo(this,
				new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	@Override
	protected void onPause() {
		super.onPause();
		mCallback.onPause();
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration configuration) {
		super.onConfigurationChanged(configuration);
		// Rotating while the detail fragment is shown rebuilds it with a fresh instance.
		if (this.mOrientation != configuration.orientation && getCurrentFrag() != null) {
			switchToInfo();
		}
		// Recorded even when no switch happens, so the next change is compared against the current
		// orientation.
		mOrientation = configuration.orientation;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mCallback.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mCallback.destroy();
	}

	@Override
	public void onBackPressed() {
		// Back first pops a fragment back stack entry; the activity closes only when there is
		// nothing to pop.
		if (!getSupportFragmentManager().popBackStackImmediate()) {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(@NonNull Menu menu) {
		getMenuInflater().inflate(R.menu.menu_guide_detail, menu);
		this.mInfo = menu.findItem(R.id.action_info);
		this.mMap = menu.findItem(R.id.action_map);
		// The item for the fragment already shown is hidden: with "detail" shown only map remains,
		// and with "map" shown only info remains.
		if (getSupportFragmentManager().findFragmentByTag("detail") != null) {
			this.mInfo.setVisible(false);
		}
		else {
			this.mMap.setVisible(false);
		}
		// Overrides the step above, so the map item stays hidden with the new detail layout or
		// when opened from the map.
		if (BuildConfig.USE_NEW_GUIDE_DETAIL
				|| getIntent().getBooleanExtra(FROM_MAP, false)) {
			this.mMap.setVisible(false);
		}
		if (!BuildConfig.ENABLE_DIRECTIONS) {
			menu.findItem(R.id.action_directions).setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			case R.id.action_directions:
				// Opens directions to the guide's coordinate.
				MapToolbar.navigateByGoogleMap(this, Utils.toLatLng(mGuide.getCoordinate()));
				return true;
			case R.id.action_info:
				switchToInfo();
				return true;
			case R.id.action_map: {
				// Both items are non-null here, since a selected item means the menu has been
				// created.
				mInfo.setVisible(true);
				mMap.setVisible(false);
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.main, GuideDetailMapFrag.newInstance(mGuide.getId()), "map");
				fragmentTransaction.commit();
				return true;

			}
			default:
				return super.onOptionsItemSelected(menuItem);
		}
	}

	/**
	 * mInfo is null before the menu is created; mMap is set in the same call as mInfo, so only
	 * mInfo is checked.
	 */
	private void switchToInfo() {
		if (this.mInfo != null) {
			this.mInfo.setVisible(false);
			// Uses the same flags as onCreateOptionsMenu, so the map item returns only when it was
			// allowed there.
			this.mMap.setVisible(!BuildConfig.USE_NEW_GUIDE_DETAIL
					&& !getIntent().getBooleanExtra(FROM_MAP, false));
		}
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.main, GuideDetailFrag.newInstance(this.mGuide.getId()), "detail");
		// Allowing state loss avoids the exception a plain commit throws if this runs after the
		// activity state has been saved.
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void onGuideMarkerClicked(LfyCatalogItem guide) {
		switchToInfo();
	}

	@Override
	public int indexOfGuide(LfyCatalogItem guide) {
		// The activity holds a single guide, so its index is always 0 and getGuide ignores the
		// index it is given.
		return 0;
	}

	@Override
	public GuideDetailCallback getCallback() {
		return this.mCallback;
	}

	@Override
	public LfyCatalogItem getGuide(int index) {
		return this.mGuide;
	}

	@Override
	public GuideDetailFrag getCurrentFrag() {
		// Returns null while the map fragment is shown, which callers such as openRedeemGuide
		// check for.
		return (GuideDetailFrag) getSupportFragmentManager().findFragmentByTag("detail");
	}

	@Override
	public String getNickName() {
		// These nickname dialog methods only pass the call on to mCallback.
		return this.mCallback.getNickName();
	}

	@Override
	public String getEmail() {
		return this.mCallback.getEmail();
	}

	@Override
	public String getDisclaimer(NicknameDialog nicknameDialog) {
		return this.mCallback.getDisclaimer(nicknameDialog);
	}

	@Override
	public void onCancel(NicknameDialog nicknameDialog) {
		this.mCallback.onCancel(nicknameDialog);
	}

	@Override
	public void onEnterNickName(NicknameDialog nicknameDialog, String nick, String email, boolean solo) {
		this.mCallback.onEnterNickName(nicknameDialog, nick, email, solo);
	}

	@Override
	public boolean shouldAskForEmail() {
		return this.mCallback.shouldAskForEmail();
	}

	@Override public boolean shouldDisableNickname() {
		return this.mCallback.shouldDisableNickname();
	}

	@Override public boolean canPlaySolo() {
		return mCallback.canPlaySolo();
	}

	@Override
	public void openRedeemGuide(LfyCatalogItem guide) {
		GuideDetailFrag frag = getCurrentFrag();
		// Compares by reference, so only the exact guide object held by the shown detail fragment
		// counts, and only outdoor games are marked as started.
		if (frag != null && guide == frag.getGuide() && guide.isOutdoorGame()) {
			frag.gameStarted(true);
		}
	}

	@Override
	public void onRedeemDetach() {
	}
}
