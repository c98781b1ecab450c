package com.jalrevex.math.widget;

/**
 * Scroll events of a {@link JYScrollView}.
 */
public interface ScrollCallback {

    /** Scrolled down past the threshold: the header may slide away. */
    void onAnimScrollHidden();

    /** Scrolled back up: the header may come back. */
    void onAnimScrollShown();

    /**
     * The scroll reached the bottom, or for the next method the top.
     */
    void onScrollToBottom();

    void onScrollToTop();
}
