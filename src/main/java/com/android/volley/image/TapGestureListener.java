package com.android.volley.image;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Taps on a CachePhotoView: a single tap goes to the photo or view tap listener, a double tap
 * zooms in steps from minimum to medium to maximum and back, a long press goes to the long click
 * listener.
 */
class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

    /** Tolerance of the scale comparisons, for the rounding of the zoom matrix. */
    private static final float SCALE_TOLERANCE = 0.01F;

    final CachePhotoView view;

    TapGestureListener(CachePhotoView view) {
        this.view = view;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        final float x = e.getX();
        final float y = e.getY();
        if (view.photoTapListener != null) {
            RectF rect = view.getDisplayRect();
            // A tap outside the photo's rectangle falls through to the view tap listener.
            if (rect != null && rect.contains(x, y)) {
                // The values are fractions of the photo. For example, x 300 in a rectangle from
                // 100 to 500 gives 0.5.
                view.photoTapListener.onPhotoTap(view, (x - rect.left) / rect.width(),
                        (y - rect.top) / rect.height());
                return true;
            }
        }
        if (view.viewTapListener != null) {
            view.viewTapListener.onViewTap(view, x, y);
            return true;
        }
        // Returning false leaves the tap unhandled for other listeners.
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        final float scale = view.getScale();
        final float target;
        // With the tolerance, a scale of 1.995 against a medium of 2 counts as medium and moves on
        // to maximum.
        if (scale < view.mediumScale - SCALE_TOLERANCE) {
            target = view.mediumScale;
        } else if (scale < view.maximumScale - SCALE_TOLERANCE) {
            target = view.maximumScale;
        } else {
            // At or near maximum, a double tap returns to minimum, closing the cycle.
            target = view.minimumScale;
        }
        view.zoomToPoint(target, e.getX(), e.getY(), true);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (view.longClickListener != null) {
            view.longClickListener.onLongClick(view);
        }
    }
}
