package com.jalrevex.math.ui;

import com.zyt.common.util.SimpleAnimationListener;

/**
 * Listens to the filter list sliding in; the panel is already visible, so nothing is left to do.
 */
class SlideInListener extends SimpleAnimationListener {

    SlideInListener(CompositionFragment fragment) {
    }
}
