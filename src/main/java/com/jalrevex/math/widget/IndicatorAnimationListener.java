package com.jalrevex.math.widget;

import android.view.animation.Animation;

import com.zyt.common.util.SimpleAnimationListener;

class IndicatorAnimationListener extends SimpleAnimationListener {
	
	final IndicatorView indicator;

	IndicatorAnimationListener(IndicatorView indicator) {
		this.indicator = indicator;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		super.onAnimationEnd(animation);

		// Clears the finished animation so the arrow returns to its plain drawn state.
		indicator.arrow.clearAnimation();
	}
}
