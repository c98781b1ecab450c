/*
 * Click handler that forwards a tap to the error activity's retry method.
 */
package com.jalrevex.math.ui;

import android.view.View;

class ErrorRetryListener implements View.OnClickListener {

	final ErrorActivity activity;

	ErrorRetryListener(ErrorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.retry();
	}
}
