package com.jalrevex.math.ui;

/**
 * Sets the browser's back label, as the page asks.
 */
class BackTextRunnable implements Runnable {

    final BrowserActivity activity;
    final String backText;

    BackTextRunnable(BrowserActivity activity, String backText) {
        this.activity = activity;
        this.backText = backText;
    }

    @Override
    public void run() {
        // Keeps the activity's field and the header label in step.
        activity.backText = backText;
        activity.headerText.setText(backText);
    }
}
