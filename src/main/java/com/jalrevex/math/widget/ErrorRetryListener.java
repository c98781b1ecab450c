package com.jalrevex.math.widget;

import android.view.View;

/**
 * Called when the error view of a {@link ContentView} is clicked, so the page can try again.
 */
public interface ErrorRetryListener {

    /**
     * errorView is the message view that was clicked, the same view showError returns.
     */
    void onErrorClick(View errorView);
}
