/*
 * Reflects page loading in the BrowserActivity: each progress value (0–100) goes to its progress
 * bar, and each received title to its header.
 */
package com.jalrevex.math.ui;

import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Drives the browser's progress bar and shows the page title.
 */
class BrowserChromeClient extends WebChromeClient {

    final BrowserActivity activity;

    BrowserChromeClient(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        activity.progressBar.setProgress(newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // A null or empty title is skipped, so the header keeps the title it already shows.
        if (!TextUtils.isEmpty(title)) {
            activity.headerTitle.setText(title);
        }
    }
}
