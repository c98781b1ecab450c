package com.jalrevex.math.ui.swipe;

import android.support.v4.widget.ViewDragHelper;
import android.view.View;

/**
 * Lets the content be dragged right from the left edge, and on release either swipes it off or
 * slides it back, telling the layout's listener.
 */
class SwipeDragCallback extends ViewDragHelper.Callback {

    final SwipeBackLayout layout;

    SwipeDragCallback(SwipeBackLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean tryCaptureView(View child, int pointerId) {
        // Only the wrapped content, and only from a touch that began at the left edge.
        return child == layout.content && layout.dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
    }

    @Override
    public int getViewHorizontalDragRange(View child) {
        return layout.getWidth();
    }

    @Override
    public int clampViewPositionHorizontal(View child, int left, int dx) {
        // Keeps the page between its home position and one full width to the right.
        return Math.max(0, Math.min(left, layout.getWidth()));
    }

    @Override
    public void onViewCaptured(View capturedChild, int activePointerId) {
        // A new drag cancels a pending reset, so its end reports cancel or finish, not reset.
        layout.resetting = false;
        layout.listener.onSwipeStarted();
    }

    @Override
    public void onViewReleased(View child, float xvel, float yvel) {
        // A third of the width, or a fling to the right, swipes the page off.
        boolean off = child.getLeft() > layout.getWidth() / 3 || xvel > layout.dragHelper.getMinVelocity() * 8;
        // E.g. 1080 px wide: released past 360 px, the page slides to 1080; otherwise it returns
        // to 0.
        layout.dragHelper.settleCapturedViewAt(off ? layout.getWidth() : 0, 0);
        layout.invalidate();
    }

    @Override
    public void onViewDragStateChanged(int state) {
        if (state != ViewDragHelper.STATE_IDLE) {
            return;
        }
        // Fully off means finished; home after reset() means reset; otherwise the release slid it
        // back, which counts as a cancel.
        if (layout.content.getLeft() >= layout.getWidth()) {
            layout.listener.onSwipeFinished();
        } else if (layout.resetting) {
            layout.resetting = false;
            layout.listener.onSwipeReset();
        } else {
            layout.listener.onSwipeCanceled();
        }
    }
}
