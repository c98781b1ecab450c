/*
 * Shows the flipper's next view, then drops any queued flip and after-flip callbacks. It schedules
 * the after-flip task 500 ms later, so exactly one after-flip run stays queued.
 */
package com.jalrevex.math.ui;

/**
 * Task to flip to the next splash view.
 */
class SplashFlipTask implements Runnable {

    final SplashActivity activity;

    SplashFlipTask(SplashActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.splashFlipper.showNext();
        activity.splashFlipper.removeCallbacks(activity.flipTask);
        activity.splashFlipper.removeCallbacks(activity.afterFlipTask);
        activity.splashFlipper.postDelayed(activity.afterFlipTask, 500L);
    }

}
