package com.android.volley.image;

import android.content.Context;
import android.graphics.RectF;

import uk.co.senab.photoview.scrollerproxy.ScrollerProxy;

/**
 * Moves a zoomed CachePhotoView on after a fling, one animation frame at a time, within the
 * bounds of its photo.
 */
class FlingRunnable implements Runnable {

    final CachePhotoView view;
    private final ScrollerProxy scroller;
    private int currentX, currentY;

    FlingRunnable(CachePhotoView view, Context context) {
        this.view = view;
        this.scroller = ScrollerProxy.getScroller(context);
    }

    /**
     * Starts the fling. The velocities come from the gesture detector, which already turned them
     * into the direction the photo's offset moves.
     */
    void fling(int viewWidth, int viewHeight, int velocityX, int velocityY) {
        final RectF rect = view.getDisplayRect();
        if (rect == null) {
            return;
        }

        // The offset is how far the view's left and top edges lie inside the photo, so it is never
        // negative while the photo overflows.
        final int startX = Math.round(-rect.left);
        final int startY = Math.round(-rect.top);
        final int minX, maxX, minY, maxY;
        // The range runs from 0 to the overflow. For example, a photo 2000 wide in a 1000-wide
        // view gives 0 to 1000.
        if (viewWidth < rect.width()) {
            minX = 0;
            maxX = Math.round(rect.width() - viewWidth);
        } else {
            // A photo that fits on an axis gets an empty range, so the fling cannot move it along
            // that axis.
            minX = maxX = startX;
        }
        if (viewHeight < rect.height()) {
            minY = 0;
            maxY = Math.round(rect.height() - viewHeight);
        } else {
            minY = maxY = startY;
        }

        // Positions are reset before the fling, so the first step in run is measured from the
        // current offset.
        currentX = startX;
        currentY = startY;
        if (startX != maxX || startY != maxY) {
            scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
        }
    }

    void cancel() {
        // After this, run returns at once and stops reposting itself.
        scroller.forceFinished(true);
    }

    @Override
    public void run() {
        if (scroller.isFinished()) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            final int newX = scroller.getCurrX();
            final int newY = scroller.getCurrY();
            // A growing offset moves the photo left or up, which is why the old value minus the
            // new one is used as the translation.
            view.suppMatrix.postTranslate(currentX - newX, currentY - newY);
            view.setImageMatrix(view.getDrawMatrix());
            currentX = newX;
            currentY = newY;
            // Runs are reposted only while the scroller still reports movement.
            view.postOnAnimation(this);
        }
    }
}
