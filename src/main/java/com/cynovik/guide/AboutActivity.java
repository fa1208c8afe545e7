package com.cynovik.guide;

/**
 * The imprint page, shipped as an asset.
 */
public class AboutActivity extends WebViewActivity {
    @Override
    protected String getPageUrl() {
        return "file:///android_asset/about_company.html";
    }
}
