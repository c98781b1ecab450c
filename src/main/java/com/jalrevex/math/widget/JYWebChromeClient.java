package com.jalrevex.math.widget;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Hands the load progress of a {@link JYWebView} to its page client.
 */
public class JYWebChromeClient extends WebChromeClient {

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Only a JYWebView has a page client to tell; progress from here is never indeterminate.
        if (view instanceof JYWebView) {
            ((JYWebView) view).notifyProgress(view.getUrl(), newProgress, false);
        }
    }
}
