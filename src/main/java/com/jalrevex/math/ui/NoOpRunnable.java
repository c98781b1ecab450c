/*
 * Runnable whose run does nothing; it keeps a MainActivity reference that it never reads.
 */
package com.jalrevex.math.ui;

class NoOpRunnable implements Runnable {
    final MainActivity activity;

    NoOpRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
    }
}
