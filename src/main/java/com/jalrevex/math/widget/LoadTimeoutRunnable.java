package com.jalrevex.math.widget;

/**
 * Reports a page load that took longer than the network timeout.
 */
class LoadTimeoutRunnable implements Runnable {

    final JYWebView webView;

    LoadTimeoutRunnable(JYWebView webView) {
        this.webView = webView;
    }

    @Override
    public void run() {
        // Posted by JYWebView with postDelayed and removed there on finish, error and reset.
        webView.notifyTimeout();
    }
}
