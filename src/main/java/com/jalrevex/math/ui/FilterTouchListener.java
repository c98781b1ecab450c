package com.jalrevex.math.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the dimmed area around the filter list closes the open filter.
 */
class FilterTouchListener implements View.OnTouchListener {

    final CompositionFragment fragment;

    FilterTouchListener(CompositionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            fragment.dismissFilter();
        }
        // Every touch is consumed, so nothing under the dimmed area reacts. Only the press closes
        // the filter, not a move or a lift.
        return true;
    }
}
