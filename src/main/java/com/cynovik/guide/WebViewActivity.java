package com.cynovik.guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cynovik.guide.util.Log;

/**
 * Shows one page in a WebView. The other page screens extend it and name their own title and URL.
 */
public class WebViewActivity extends BaseNavUpActivity {
    private static final String TAG = "WebViewActivity";
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_URL = "extra_url";
    private static final String EXTRA_JAVASCRIPT = "extra_javascript";

    /**
     * @param javaScript enables JavaScript for the page (server pages)
     * @param unused     kept for the callers; nothing reads it
     */
    public static Intent createWithTitleAndUrl(Context context, String title, String url, boolean javaScript,
                                               boolean unused) {
        return new Intent(context, WebViewActivity.class)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_JAVASCRIPT, javaScript);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        String title = getPageTitle();
        if (title != null) {
            setTitle(title);
        }
        // Downloaded blogs are local files; links stay in this view.
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(getIntent().getBooleanExtra(EXTRA_JAVASCRIPT, false));
        webView.setWebViewClient(new WebViewClient());
        String url = getPageUrl();
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    protected String getPageTitle() {
        return getIntent().getStringExtra(EXTRA_TITLE);
    }

    protected String getPageUrl() {
        return getIntent().getStringExtra(EXTRA_URL);
    }

    @Override
    protected void navUpInternal() {
        // Up goes to the caller's activity when it named one.
        String parent = getIntent().getStringExtra("extra_parent_activity_class");
        if (parent != null) {
            try {
                startActivity(new Intent(this, Class.forName(parent)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "unknown parent activity " + parent, e);
            }
        }
        finish();
    }
}
