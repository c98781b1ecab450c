/*
 * Relays each of the four swipe events from the swipe listener to the matching handle method on
 * the activity, one call per event, with no logic or state of its own.
 */
package com.jalrevex.math.ui;

import com.jalrevex.math.ui.swipe.SwipableListener;

/**
 * Forwards the swipe events of the activity to {@link SwipableActivity}.
 */
class SwipableActivityCallback extends SwipableListener {

    final SwipableActivity activity;

    SwipableActivityCallback(SwipableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSwipeStarted() {
        activity.handleSwipeStarted();
    }

    @Override
    public void onSwipeCanceled() {
        activity.handleSwipeCanceled();
    }

    @Override
    public void onSwipeFinished() {
        activity.handleSwipeFinished();
    }

    @Override
    public void onSwipeReset() {
        activity.handleSwipeReset();
    }

}
