/*
 * Runs the detail screen's actions against the SDK managers and funnels every outcome into
 * update(), which refreshes the current GuideDetailFrag or shows a message in it. Payment,
 * download and nickname results all reach the fragment through getCurrentFrag() of the owning
 * GuideDetailActivity. Work in flight is held in one CompositeDisposable that destroy() ends. The
 * activity must forward its onActivityResult here so payments can finish.
 */
package com.cynovik.guide.fragment;

import android.content.Intent;

import com.cynovik.guide.R;
import com.cynovik.guide.game.Settings;
import com.cynovik.guide.normal.GuideDetailActivity;
import com.cynovik.guide.util.Log;
import com.cynovik.sdk.core.LfyMaster;
import com.cynovik.sdk.core.model.LfyCatalogItem;
import com.cynovik.sdk.core.payment.IPaymentResultDelegate;

import org.apache.commons.lang3.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

// The detail screen's actions: buy, download and start a game with a nickname.
public class GuideDetailCallback {
    private static final String TAG = "GuideDetailCallback";
    private final GuideDetailActivity mActivity;
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    public GuideDetailCallback(GuideDetailActivity activity) {
        mActivity = activity;
    }

    /**
     * Each payment outcome maps to update(): success refreshes the button, failure shows the SDK's
     * message, cancel shows a fixed string.
     */
    public void buy(LfyCatalogItem item) {
        LfyMaster.getInstance().getPaymentManager().pay(mActivity, item, new IPaymentResultDelegate() {
            @Override
            public void onPaymentFailed(String id, String message) {
                update(message);
            }

            @Override
            public void onPaymentSucceeded(String id, String receipt) {
                update(null);
            }

            @Override
            public void onPaymentCanceled(String id) {
                update(mActivity.getString(R.string.detail_payment_canceled));
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The payment manager learns the purchase result only through this call.
        LfyMaster.getInstance().getPaymentManager().onActivityResult(requestCode, resultCode, data);
    }

    public void download(LfyCatalogItem item) {
        // Success refreshes, so the button moves from download to start; an error is logged and a
        // fixed message shown.
        mDisposables.add(LfyMaster.getInstance().getDownloadManager().download(item)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> update(null), e -> {
                    Log.e(TAG, "download failed", e);
                    update(mActivity.getString(R.string.detail_download_failed));
                }));
    }

    public void start(LfyCatalogItem item) {
        // Non-games do nothing here; the fragment disables their button anyway.
        if (item.isGame()) {
            new NicknameDialog().show(mActivity.getSupportFragmentManager(), "nickname");
        }
    }

    // On the main thread: a null message refreshes the shown detail, else shows the message there.
    private void update(String message) {
        // Posted to the main thread and kept in the composite, so destroy() drops updates not yet
        // run; with no current fragment the result is dropped.
        mDisposables.add(AndroidSchedulers.mainThread().scheduleDirect(() -> {
            GuideDetailFrag frag = mActivity.getCurrentFrag();
            if (frag == null) {
                return;
            }
            if (message == null) {
                frag.refresh();
            } else {
                frag.showStatus(message);
            }
        }));
    }

    public String getNickName() {
        return Settings.getInstance().getNickName();
    }

    public String getEmail() {
        return Settings.getInstance().getEmail();
    }

    public String getDisclaimer(NicknameDialog dialog) {
        return mActivity.getString(R.string.detail_disclaimer);
    }

    public void onCancel(NicknameDialog dialog) {
        dialog.dismiss();
    }

    public void onEnterNickName(NicknameDialog dialog, String nick, String email, boolean solo) {
        // Stored before the dialog closes so the next dialog is prefilled; then the fragment marks
        // the game started.
        Settings.getInstance().setNickName(nick);
        Settings.getInstance().setEmail(email);
        dialog.dismiss();
        GuideDetailFrag frag = mActivity.getCurrentFrag();
        if (frag != null) {
            frag.gameStarted(true);
        }
    }

    public boolean shouldAskForEmail() {
        // No stored email, or an empty one, shows the email field.
        return StringUtils.isEmpty(getEmail());
    }

    public boolean shouldDisableNickname() {
        return false;
    }

    public boolean canPlaySolo() {
        // Solo is offered when the activity's guide at index 0 is an outdoor game.
        return mActivity.getGuide(0).isOutdoorGame();
    }

    public void onPause() {
        // Pending results still reach the detail when it resumes.
    }

    public void destroy() {
        // After this the composite is disposed, so any later add disposes the new work at once.
        mDisposables.dispose();
    }
}
