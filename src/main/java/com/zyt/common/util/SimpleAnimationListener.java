package com.zyt.common.util;

import android.view.animation.Animation;

/**
 * AnimationListener with empty bodies, for overriding only what is needed.
 */
public class SimpleAnimationListener implements Animation.AnimationListener {

    /**
     * All three do nothing; subclasses override only what they react to.
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
