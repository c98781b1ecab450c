/*
 * Opens the system Wi-Fi settings from the error screen and waits for a result.
 */
package com.jalrevex.math.ui;

import android.content.Intent;
import android.view.View;

import cn.homeworks.yscompany.R;

class WifiSettingsListener implements View.OnClickListener {

	final ErrorActivity activity;

	WifiSettingsListener(ErrorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// This is the standard Android settings action for the Wi-Fi screen.
		Intent intent = new Intent(
				"android.settings.WIFI_SETTINGS");
		// Request code 1 identifies this launch when the result comes back to ErrorActivity.
		activity.startActivityForResult(intent, 1);
		activity.overridePendingTransition(
				R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
