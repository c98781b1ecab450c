package com.jalrevex.math.ui;

/**
 * Runs {@link SplashActivity#endSplash()}.
 */
class SplashFinishTask implements Runnable {

    /**
     * Runnable that finishes the splash.
     */
    final SplashActivity activity;

    SplashFinishTask(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.endSplash();
    }

}
