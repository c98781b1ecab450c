/*
 * Closes the error screen with a slide-out animation when tapped.
 */
package com.jalrevex.math.ui;

import android.view.View;

import cn.homeworks.yscompany.R;

class FinishListener implements View.OnClickListener {

	final ErrorActivity activity;

	FinishListener(ErrorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
		// The transition must be set right after finish to replace the default exit animation.
		activity.overridePendingTransition(
				R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
