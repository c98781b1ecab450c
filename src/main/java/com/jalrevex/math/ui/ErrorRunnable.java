package com.jalrevex.math.ui;

import com.jalrevex.math.widget.JYWebView;

/**
 * Runnable that calls the result fragment's onError with the web view captured at construction.
 */
class ErrorRunnable implements Runnable {

    final ResultFragment owner;
    final JYWebView webView;

    ErrorRunnable(ResultFragment owner, JYWebView webView){
        this.owner = owner;
        this.webView = webView;
    }

    @Override
    public void run() {
        owner.onError(webView);
    }
}
