/*
 * Shows one catalog guide, found by its id argument, and one button whose label and click follow
 * the guide's state in the SDK: price until bought, download until downloaded, then start for
 * games. refresh() re-reads that state and is called by GuideDetailCallback after each payment,
 * download or game start; onAction() picks the same step in the same order. The hosting activity
 * must implement ActivityCallback.
 */
package com.cynovik.guide.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.cynovik.guide.R;
import com.cynovik.sdk.core.LfyMaster;
import com.cynovik.sdk.core.model.LfyCatalogItem;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Currency;

// Info about one guide and its one action: buy, download or start.
public class GuideDetailFrag extends Fragment {
    private Button mAction;
    private TextView mStatus;
    /**
     * Set by gameStarted(); it outranks every other state in refresh() and outlives the view.
     */
    private boolean mStarted;

    public interface ActivityCallback {
        int indexOfGuide(LfyCatalogItem guide);

        GuideDetailCallback getCallback();

        LfyCatalogItem getGuide(int index);

        GuideDetailFrag getCurrentFrag();
    }

    public static GuideDetailFrag newInstance(String id) {
        GuideDetailFrag frag = new GuideDetailFrag();
        Bundle args = new Bundle();
        args.putString("id", id);
        frag.setArguments(args);
        return frag;
    }

    public LfyCatalogItem getGuide() {
        // Looked up on each call, so refresh() sees the catalog's current item.
        return LfyMaster.getInstance().getCatalogManager().findGuideById(requireArguments().getString("id"));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.detail_frag, container, false);
        LfyCatalogItem guide = getGuide();
        LfyCatalogItem.LocaleResource res = guide.getDefaultLocale();
        ((SimpleDraweeView) view.findViewById(R.id.detail_image)).setImageURI(Uri.parse(guide.getImageUrl(640, 360)));
        ((TextView) view.findViewById(R.id.detail_title)).setText(res.getTitle());
        ((TextView) view.findViewById(R.id.detail_subtitle)).setText(res.getSubtitle());
        ((TextView) view.findViewById(R.id.detail_location)).setText(res.getLocationName());
        mStatus = view.findViewById(R.id.detail_status);
        mAction = view.findViewById(R.id.detail_action);
        mAction.setOnClickListener(v -> onAction());
        View redeem = view.findViewById(R.id.detail_redeem);
        // Only games offer a code; the form opens over R.id.main and back removes it.
        redeem.setVisibility(guide.isGame() ? View.VISIBLE : View.GONE);
        redeem.setOnClickListener(v -> getParentFragmentManager().beginTransaction()
                .add(R.id.main, RedeemFragment.newInstance(null), "redeem_dialog")
                .addToBackStack("redeem")
                .commit());
        // Fills the button before the view is returned.
        refresh();
        return view;
    }

    public void gameStarted(boolean started) {
        mStarted = started;
        refresh();
    }

    // Re-reads the guide's state into the action button and clears the status.
    public void refresh() {
        // Null between onDestroyView and the next onCreateView; results arriving then are ignored.
        if (mAction == null) {
            return;
        }
        LfyCatalogItem guide = getGuide();
        LfyMaster.LfyPaymentManager payment = LfyMaster.getInstance().getPaymentManager();
        mStatus.setText(null);
        mAction.setEnabled(true);
        // First match wins, in this order: started, not bought, not downloaded, game, anything
        // else.
        if (mStarted) {
            mAction.setText(R.string.detail_started);
            mAction.setEnabled(false);
        } else if (!payment.isGuideBought(guide)) {
            // getCurrency must give an ISO 4217 code, or Currency.getInstance throws. Example:
            // "EUR" with price 4.99 gives "€ 4.99" where the locale's symbol is €.
            String symbol = Currency.getInstance(payment.getCurrency(guide)).getSymbol();
            mAction.setText(String.format("%s %s", symbol, payment.getPrice(guide)));
        } else if (!LfyMaster.getInstance().getDownloadManager().isDownloadedItem(guide)) {
            mAction.setText(R.string.detail_download);
        } else if (guide.isGame()) {
            mAction.setText(R.string.detail_start);
        } else {
            // this app has no guide player
            mAction.setText(R.string.detail_open);
            mAction.setEnabled(false);
        }
    }

    public void showStatus(String message) {
        if (mStatus != null) {
            mStatus.setText(message);
        }
    }

    /**
     * No started check: once started the button is disabled and cannot be clicked.
     */
    private void onAction() {
        LfyCatalogItem guide = getGuide();
        GuideDetailCallback callback = ((ActivityCallback) requireActivity()).getCallback();
        if (!LfyMaster.getInstance().getPaymentManager().isGuideBought(guide)) {
            callback.buy(guide);
        } else if (!LfyMaster.getInstance().getDownloadManager().isDownloadedItem(guide)) {
            callback.download(guide);
        } else {
            callback.start(guide);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped so refresh() and showStatus() stop once the view is gone.
        mAction = null;
        mStatus = null;
    }
}
