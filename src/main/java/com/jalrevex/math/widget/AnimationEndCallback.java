package com.jalrevex.math.widget;

/**
 * Run once when a crop animation has played its last frame.
 */
interface AnimationEndCallback {

    /**
     * Named like View.invalidate, so a View subclass satisfies this with its own method.
     */
    void invalidate();
}
