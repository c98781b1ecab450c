/*
 * Wraps endSplash in a Runnable so it can be posted or scheduled like the other splash tasks.
 */
package com.jalrevex.math.ui;

/**
 * Runs {@link SplashActivity#endSplash()}.
 */
class SplashFinishTask implements Runnable {

    final SplashActivity activity;

    SplashFinishTask(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.endSplash();
    }

}
