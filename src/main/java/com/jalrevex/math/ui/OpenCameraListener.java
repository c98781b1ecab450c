/*
 * Opens the camera screen from the error screen, sliding the new screen in from the left.
 */
package com.jalrevex.math.ui;

import android.content.Intent;
import android.view.View;

import cn.homeworks.yscompany.R;

class OpenCameraListener implements View.OnClickListener {

	final ErrorActivity activity;

	OpenCameraListener(ErrorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(
				activity.getActivityContext(),
				CameraActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(
				R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
