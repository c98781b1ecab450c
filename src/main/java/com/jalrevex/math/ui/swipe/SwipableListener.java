package com.jalrevex.math.ui.swipe;

/**
 * Hears the stages of a swipe-back gesture on a {@link SwipeBackLayout}.
 */
public abstract class SwipableListener {

    /** The page started to follow the finger. */
    public void onSwipeStarted() {
    }

    /** The finger let go too early; the page slides back. */
    public void onSwipeCanceled() {
    }

    /** The page was swiped off the screen. */
    public void onSwipeFinished() {
    }

    /** The page is back in place after a finished swipe that did not close it. */
    public void onSwipeReset() {
    }
}
