package com.jalrevex.math.ui;

import android.view.View;

import com.jalrevex.math.widget.ErrorRetryListener;

/**
 * A tap on the error view searches the first page again.
 */
class ContentRetryListener implements ErrorRetryListener {

    final CompositionFragment fragment;

    ContentRetryListener(CompositionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorClick(View v) {
        // false asks for the first page, not the next.
        fragment.search(false);
    }
}
