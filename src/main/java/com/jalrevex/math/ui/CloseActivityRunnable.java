/*
 * Finishes the SwipableActivity and then swaps its exit animation for a slide in from the left and
 * out to the right.
 */
package com.jalrevex.math.ui;

import cn.homeworks.yscompany.R;

/**
 * Finishes the activity with the back transition.
 */
class CloseActivityRunnable implements Runnable {

    final SwipableActivity activity;

    CloseActivityRunnable(SwipableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
