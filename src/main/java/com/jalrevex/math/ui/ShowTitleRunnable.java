package com.jalrevex.math.ui;

import android.view.View;

/**
 * Shows or hides the browser's title, as the page asks.
 */
class ShowTitleRunnable implements Runnable {

    final BrowserActivity activity;
    final boolean status;

    ShowTitleRunnable(BrowserActivity activity, boolean status) {
        this.activity = activity;
        this.status = status;
    }

    @Override
    public void run() {
        // GONE rather than INVISIBLE, so a hidden title takes no space.
        activity.headerTitle.setVisibility(status ? View.VISIBLE : View.GONE);
    }
}
