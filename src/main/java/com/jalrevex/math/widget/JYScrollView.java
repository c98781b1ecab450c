package com.jalrevex.math.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that tells a {@link ScrollCallback} when the content scrolls past a threshold (so a
 * header can hide and show) and when it reaches the top or the bottom.
 */
public class JYScrollView extends ScrollView {

    private ScrollCallback callback;
    private int threshold;
    private boolean hidden;

    public JYScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollCallback(ScrollCallback callback, int threshold) {
        this.callback = callback;
        this.threshold = threshold;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (callback == null) {
            return;
        }
        // Hides only when scrolling down past the threshold and shows on any upward scroll; the
        // flag makes each of the two callbacks fire once per change.
        if (t > oldt && t > threshold && !hidden) {
            hidden = true;
            callback.onAnimScrollHidden();
        } else if (t < oldt && hidden) {
            hidden = false;
            callback.onAnimScrollShown();
        }
        View child = getChildAt(0);
        // Edge callbacks fire on every scroll event at the edge; with 2000px of content in an
        // 800px view, bottom is t >= 1200.
        if (t <= 0) {
            callback.onScrollToTop();
        } else if (child != null && t + getHeight() >= child.getHeight()) {
            callback.onScrollToBottom();
        }
    }
}
