/*
 * Shows the downloaded blog page in the shared web view. The title comes from the intent, and the
 * page is the local file of blog 0.
 */
package com.cynovik.museum;

import android.net.Uri;

import com.cynovik.guide.WebViewActivity;
import com.cynovik.sdk.core.LfyMaster;

/**
 * The app's blog (announcement 0), as downloaded by BlogManager.
 */
public class BlogActivity extends WebViewActivity {
    @Override
    protected String getPageTitle() {
        return getIntent().getStringExtra("BlogActivity_extra_title");
    }

    @Override
    protected String getPageUrl() {
        return Uri.fromFile(LfyMaster.getInstance().getAnnouncementManager().getAnnouncementFile(0)).toString();
    }
}
