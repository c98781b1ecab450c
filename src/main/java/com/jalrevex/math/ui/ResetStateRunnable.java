/*
 * When run, clears MainActivity's exit toast reference and resets its pending-exit flag to false.
 */
package com.jalrevex.math.ui;

class ResetStateRunnable implements Runnable {
    final MainActivity activity;

    ResetStateRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.exitToast = null;
        activity.exitPending=false;
    }
}
