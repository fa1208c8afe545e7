package com.cynovik.guide.normal;

import com.cynovik.sdk.core.model.LfyCatalogItem;

/**
 * The top-level guide list (PlayTrailListFrag without a category); its host implements the callback.
 */
public class GuideListFrag extends PlayTrailListFrag {
    public interface GuideListFragCallback {
        void openGuide(LfyCatalogItem guide);

        void redeemCode(String code);

        void hideRedeemBar();

        void showRedeemBar();
    }
}
