/*
 * JYWebView installs this as its WebViewClient. It turns WebView page events into the view's
 * notify calls: a page start reports indeterminate progress 0, a finish stops the load timer and
 * reports 100, and an error goes to notifyError. Link loads ask the page client whether it handles
 * them.
 */
package com.jalrevex.math.widget;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Forwards page events of a {@link JYWebView} to its listeners.
 */
class JYWebViewClient extends WebViewClient {

    final JYWebView webView;

    JYWebViewClient(JYWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (webView.pageClient == null) {
            // Without a page client, returning false lets the WebView load the URL itself.
            return false;
        }
        WebView.HitTestResult hit = view.getHitTestResult();
        // With no hit result, type 0 (HitTestResult's unknown type) is passed on.
        int type = hit == null ? 0 : hit.getType();
        return webView.pageClient.onLinkClick(webView, url, type);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        webView.notifyProgress(url, 0, true);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The blank page of resetContent may finish after the next load has started its timer.
        if (!"about:blank".equals(url)) {
            webView.notifyFinished();
        }
        // Progress is reported for about:blank as well; notifyProgress drops it there.
        webView.notifyProgress(url, 100, false);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        webView.notifyError();
    }
}
