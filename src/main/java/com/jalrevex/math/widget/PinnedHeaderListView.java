/*
 * Keeps the header, index bar and preview as plain fields. onMeasure and onLayout size and place
 * them after the list's own pass, dispatchDraw paints them over the rows, and dispatchTouchEvent
 * routes a gesture that starts over the bar to the bar. configureHeaderView asks the
 * PinnedHeaderAdapter for the state of a row and slides the header up when the next section pushes
 * it. onLayout calls it for the first visible row.
 */
package com.jalrevex.math.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView that draws a pinned section header at its top, an index bar at its right edge and,
 * while the bar is touched, a preview of the touched letter. The three views are not children of
 * the list: it measures, lays out and draws them itself and hands the bar its touches.
 */
public class PinnedHeaderListView extends ListView {

    private View headerView;
    private IndexView indexBar;
    private TextView previewView;
    private PinnedHeaderAdapter pinnedHeader;
    private boolean headerVisible;
    /**
     * The bar is shown by default once one is set.
     */
    private boolean indexBarVisible = true;
    /**
     * Decided on ACTION_DOWN and kept for the whole gesture.
     */
    private boolean indexTouching;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeaderView(View view) {
        headerView = view;
        setFadingEdgeLength(0);
        requestLayout();
    }

    public void setIndexBarView(IndexView view) {
        indexBar = view;
        requestLayout();
    }

    public void setPreviewView(TextView view) {
        previewView = view;
        requestLayout();
    }

    public void setPinnedHeader(PinnedHeaderAdapter adapter) {
        pinnedHeader = adapter;
    }

    public void setIndexBarVisibility(boolean visible) {
        indexBarVisible = visible;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            // Measured with the list's own specs, so a MATCH_PARENT header takes the list's width.
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
        }
        if (indexBar != null) {
            measureChild(indexBar, widthMeasureSpec, heightMeasureSpec);
        }
        if (previewView != null) {
            measureChild(previewView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int width = r - l;
        int height = b - t;
        if (headerView != null) {
            // The header goes at the top at its measured size first; configureHeaderView may then
            // shift it for the first visible row.
            headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
            configureHeaderView(getFirstVisiblePosition());
        }
        if (indexBar != null) {
            // The bar spans the full height at the right edge. For example, width 1080 with a bar
            // 60 wide gives a left of 1020, the edge that dispatchTouchEvent tests.
            indexBar.layout(width - indexBar.getMeasuredWidth(), 0, width, height);
        }
        if (previewView != null) {
            // The preview is centred in the list.
            int left = (width - previewView.getMeasuredWidth()) / 2;
            int top = (height - previewView.getMeasuredHeight()) / 2;
            previewView.layout(left, top, left + previewView.getMeasuredWidth(), top + previewView.getMeasuredHeight());
        }
    }

    /**
     * Places the pinned header for the first visible row.
     */
    public void configureHeaderView(int position) {
        if (headerView == null || pinnedHeader == null) {
            return;
        }
        int state = pinnedHeader.getPinnedHeaderState(position);
        // State 0 hides the header; dispatchDraw only paints it while this is true.
        headerVisible = state != 0;
        if (headerVisible) {
            pinnedHeader.configurePinnedHeader(headerView, position);
            int height = headerView.getMeasuredHeight();
            int top = 0;
            View first = getChildAt(0);
            // For example, with a header height of 40, state 2 and a first row ending at 25, top
            // is -15. Only the header's lower 25 px show, as if the next section pushed it.
            if (state == 2 && first != null && first.getBottom() < height) {
                top = first.getBottom() - height;
            }
            headerView.layout(0, top, headerView.getMeasuredWidth(), top + height);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the rows, in the order header, bar, preview, so each later view lies on top.
        if (headerVisible) {
            drawView(canvas, headerView);
        }
        if (indexBarVisible && indexBar != null) {
            drawView(canvas, indexBar);
        }
        if (indexTouching && previewView != null) {
            drawView(canvas, previewView);
        }
    }

    private void drawView(Canvas canvas, View view) {
        canvas.save();
        // These views are not children, so the canvas is moved to each view's laid-out position
        // before it draws itself.
        canvas.translate(view.getLeft(), view.getTop());
        view.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A gesture that starts at or right of the bar's left edge belongs to the bar for its
            // whole length, even if it moves off the bar.
            indexTouching = indexBarVisible && indexBar != null && ev.getX() >= indexBar.getLeft();
        }
        if (!indexTouching) {
            return super.dispatchTouchEvent(ev);
        }
        MotionEvent event = MotionEvent.obtain(ev);
        // A copy is shifted into the bar's coordinates, so its y is measured from the bar's top;
        // the original event is left unchanged.
        event.offsetLocation(-indexBar.getLeft(), -indexBar.getTop());
        indexBar.onTouchEvent(event);
        event.recycle();
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The gesture is over, so the preview stops being drawn after the invalidate below.
            indexTouching = false;
        }
        invalidate();
        // The list itself never sees these events, so dragging on the bar does not scroll the
        // rows.
        return true;
    }
}
