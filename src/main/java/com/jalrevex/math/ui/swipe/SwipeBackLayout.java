package com.jalrevex.math.ui.swipe;

import android.app.Activity;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps an activity's window content so that dragging it from the left edge to the right slides
 * it away; the listener hears each stage.
 */
public class SwipeBackLayout extends FrameLayout implements Runnable {

    final ViewDragHelper dragHelper;
    final SwipableListener listener;
    View content;
    /** Set while the page slides back after a finished swipe. */
    boolean resetting;

    public SwipeBackLayout(Activity activity, SwipableListener listener) {
        super(activity);
        this.listener = listener;
        dragHelper = ViewDragHelper.create(this, new SwipeDragCallback(this));
        // Only drags from the left edge are tracked; SwipeDragCallback checks the edge again on
        // capture.
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Moves the window's first decor child into this layout and puts this layout in its place,
        // so the whole page slides.
        content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    /**
     * Slides the page back into place, once the drag helper has settled.
     */
    public void reset() {
        resetting = true;
        // The flag is set before posting, so the next idle state reports onSwipeReset rather than
        // onSwipeCanceled.
        post(this);
    }

    @Override
    public void run() {
        // true means a settle has started, and computeScroll must keep driving it.
        if (dragHelper.smoothSlideViewTo(content, 0, 0)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        dragHelper.processTouchEvent(ev);
        // Always claims the event so the helper keeps receiving the drag.
        return true;
    }

    @Override
    public void computeScroll() {
        // Advances the settle each frame until the view rests.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
