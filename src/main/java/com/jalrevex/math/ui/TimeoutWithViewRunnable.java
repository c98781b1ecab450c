package com.jalrevex.math.ui;

import com.jalrevex.math.widget.JYWebView;

/**
 * Runnable that calls the result fragment's onTimeout overload that takes the web view captured at
 * construction.
 */
class TimeoutWithViewRunnable implements Runnable {

    final ResultFragment owner;
    final JYWebView webView;

    TimeoutWithViewRunnable(ResultFragment owner, JYWebView webView){
        this.owner = owner;
        this.webView = webView;
    }

    @Override
    public void run() {
        owner.onTimeout(webView);
    }
}
