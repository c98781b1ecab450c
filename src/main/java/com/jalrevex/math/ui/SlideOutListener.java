package com.jalrevex.math.ui;

import android.view.View;
import android.view.animation.Animation;

import com.zyt.common.util.SimpleAnimationListener;

/**
 * Hides the filter panel once its list has slid out; when a filter entry was picked, the first
 * page is searched again with the new filters.
 */
class SlideOutListener extends SimpleAnimationListener {

    final CompositionFragment fragment;
    final boolean filterPicked;

    SlideOutListener(CompositionFragment fragment, boolean filterPicked) {
        this.fragment = fragment;
        this.filterPicked = filterPicked;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);
        // Hidden only once the animation ends, so the list stays visible while it slides out.
        fragment.filterView.setVisibility(View.GONE);
        if (filterPicked) {
            // false asks for the first page, not the next; the list then scrolls up to show it.
            fragment.search(false);
            fragment.scrollToTop();
        }
    }
}
