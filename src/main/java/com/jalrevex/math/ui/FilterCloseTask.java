package com.jalrevex.math.ui;

import com.jalrevex.math.widget.IndicatorView;

/**
 * Posted after a filter entry is picked: closes that filter, which then reloads the results.
 */
class FilterCloseTask implements Runnable {

    final CompositionFragment fragment;
    final IndicatorView filter;

    FilterCloseTask(CompositionFragment fragment, IndicatorView filter) {
        this.fragment = fragment;
        this.filter = filter;
    }

    /**
     * Posted rather than run at once, so it runs after the item click handling has returned.
     */
    @Override
    public void run() {
        fragment.toggleFilter(filter, true);
    }
}
