/*
 * Keeps BrowserActivity.currentUrl in step with the web view and shows the progress bar only from
 * a page's start to its finish.
 */
package com.jalrevex.math.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the browser's current URL, and shows the progress bar while a page loads.
 */
class BrowserWebViewClient extends WebViewClient {

    final BrowserActivity activity;

    BrowserWebViewClient(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The URL is stored at both start and finish, so currentUrl also ends on the address
        // reported when loading completes.
        activity.currentUrl = url;
        activity.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.currentUrl = url;
        activity.progressBar.setVisibility(View.GONE);
    }
}
