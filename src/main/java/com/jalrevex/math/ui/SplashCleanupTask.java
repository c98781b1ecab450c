package com.jalrevex.math.ui;

/**
 * Ends the splash and drops the pending callbacks of the splash flipper.
 */
class SplashCleanupTask implements Runnable {

    final SplashActivity activity;

    SplashCleanupTask(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.endSplash();
        // Removes the pending flip and after-flip tasks so neither runs after the splash has
        // ended.
        activity.splashFlipper.removeCallbacks(activity.flipTask);
        activity.splashFlipper.removeCallbacks(activity.afterFlipTask);
    }

}
