package com.jalrevex.math.ui;

import com.jalrevex.math.widget.JYWebView;

/**
 * Told when a {@link JYWebView} page fails to load or takes longer than the network timeout.
 */
public interface WebViewCallback {

    void onError(JYWebView view);

    void onTimeout(JYWebView view);
}
