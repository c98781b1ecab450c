/*
 * Handles the confirm dialog for clearing feedback. On a positive answer it empties the message
 * list and hides the clear button. It also records the clearing time and a cleared flag in shared
 * preferences. A negative answer does nothing.
 */
package com.jalrevex.math.ui;

import android.content.Context;
import android.view.View;

import java.util.Date;

import com.jalrevex.math.widget.ConfirmDialogListener;

class FeedbackClearListener implements ConfirmDialogListener {

	final FeedbackActivity activity;

	FeedbackClearListener(FeedbackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPositive() {
		activity.messageAdapter.clear();
		// The header is removed so the list can fall back to the empty view once it has no rows.
		activity.messageList.removeHeaderView(activity.feedbackHeader);
		activity.messageList.setEmptyView(activity.emptyView);
		activity.clearButton.setVisibility(View.INVISIBLE);
		// The time in epoch milliseconds is saved under "Clearing_time", and apply writes it
		// asynchronously.
		long now = new Date().getTime();
		activity.getSharedPreferences("com.jalrevex.math",
				Context.MODE_PRIVATE)
				.edit()
				.putLong("Clearing_time", now)
				.putBoolean("hasClearedFeedback", true)
				.apply();
	}

	@Override
	public void onNegative() {
	}
}
