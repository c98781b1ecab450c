package com.jalrevex.math.widget;

/**
 * Page events of a {@link JYWebView}; subclasses override what they need.
 */
public class WebViewListener {

    /**
     * @param indeterminate true when the page has only started, false once progress is known
     */
    public void onLoadProgress(JYWebView view, String url, int progress, boolean indeterminate) {
    }

    /**
     * @param type the hit-test type of the link, greater than 0 for a link the user tapped
     * @return true when the link was handled and the web view must not load it
     */
    public boolean onLinkClick(JYWebView view, String url, int type) {
        // By default no link is handled, so the web view loads every link itself.
        return false;
    }
}
