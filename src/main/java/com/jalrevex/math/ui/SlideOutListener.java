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
    final boolean causeByDownFilter;

    SlideOutListener(CompositionFragment fragment, boolean causeByDownFilter) {
        this.fragment = fragment;
        this.causeByDownFilter = causeByDownFilter;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);
        fragment.filterView.setVisibility(View.GONE);
        if (causeByDownFilter) {
            fragment.search(false);
            fragment.scrollToTop();
        }
    }
}
