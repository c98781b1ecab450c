package com.jalrevex.math.ui.gesture;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that turns a two-finger spread into {@link #onDrag(float, ScrollDirection)}
 * calls, the ratio being the current finger distance over the distance at the start. Presses go
 * to {@link #onDown(float, float)}; one-finger events are left to the view's own touch handling.
 */
public abstract class GestureCallback implements View.OnTouchListener {

    /** Below this growth on one axis (in pixels) the spread does not count for that axis. */
    private static final float AXIS_SLOP = 20f;

    private boolean pinching;
    private float startSpan;
    private float startSpanX;
    private float startSpanY;

    public abstract boolean onDown(float x, float y);

    public abstract void onMove(float x, float y);

    public abstract void onDragStart(float x, float y);

    public abstract boolean onDrag(float ratio, ScrollDirection direction);

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pinching = false;
                onDown(event.getX(), event.getY());
                // Returns false so the view's own handling still gets the press and the one-finger
                // events that follow.
                return false;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a spread. A third finger leaves the start
                // distances as they are.
                if (event.getPointerCount() == 2) {
                    startSpanX = Math.abs(event.getX(0) - event.getX(1));
                    startSpanY = Math.abs(event.getY(0) - event.getY(1));
                    startSpan = (float) Math.hypot(startSpanX, startSpanY);
                    // Two fingers on the same point give a zero start distance; no pinch starts,
                    // so the ratio never divides by zero.
                    pinching = startSpan > 0;
                    if (pinching) {
                        onDragStart((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    }
                }
                return true;

            case MotionEvent.ACTION_MOVE:
                if (pinching && event.getPointerCount() >= 2) {
                    float spanX = Math.abs(event.getX(0) - event.getX(1));
                    float spanY = Math.abs(event.getY(0) - event.getY(1));
                    onMove((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    // An axis counts once its spread changes by more than 20 px. When neither axis
                    // does, VERTICAL is reported.
                    boolean horizontal = Math.abs(spanX - startSpanX) > AXIS_SLOP;
                    boolean vertical = Math.abs(spanY - startSpanY) > AXIS_SLOP;
                    ScrollDirection direction = horizontal && vertical ? ScrollDirection.DIAGONAL
                            : horizontal ? ScrollDirection.HORIZONTAL : ScrollDirection.VERTICAL;
                    // E.g. fingers 100 px apart at the start and 150 px now give 1.5; below 1
                    // means closing.
                    return onDrag((float) Math.hypot(spanX, spanY) / startSpan, direction);
                }
                return pinching;

            case MotionEvent.ACTION_POINTER_UP:
                // Keeps consuming while a pinch is on; only UP, CANCEL or other actions end it.
                return pinching;

            default:
                pinching = false;
                return false;
        }
    }
}
