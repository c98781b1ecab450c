/*
 * Opens the input screen with the math keypad requested, sliding it in from the left.
 */
package com.jalrevex.math.ui;

import android.content.Intent;
import android.view.View;

import cn.homeworks.yscompany.R;

class OpenInputListener implements View.OnClickListener {

	final ErrorActivity activity;

	OpenInputListener(ErrorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(
				activity.getActivityContext(),
				InputActivity.class);
		// The "isShowMathKeypad" extra asks the input screen to show its math keypad.
		intent.putExtra("isShowMathKeypad", true);
		activity.startActivity(intent);
		activity.overridePendingTransition(
				R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
