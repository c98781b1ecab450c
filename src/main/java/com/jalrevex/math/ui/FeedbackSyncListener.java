/*
 * Receives feedback sync results for FeedbackActivity. New developer replies reload the whole
 * reply list and scroll to the newest message. A sent user reply clears the input and shows a
 * thank-you toast, but only when showToast is set.
 */
package com.jalrevex.math.ui;

import android.view.View;
import android.widget.Toast;

import com.umeng.fb.model.Conversation;

import com.jalrevex.math.widget.MessageToast;

import java.util.List;

class FeedbackSyncListener implements Conversation.SyncListener {

	final FeedbackActivity activity;
	final boolean showToast;

	FeedbackSyncListener(FeedbackActivity activity, boolean showToast) {
		this.activity = activity;
		this.showToast = showToast;
	}

	@Override
	public void onReceiveDevReply(List replyList) {
		// The full reply list is read from the conversation rather than the replyList argument, so
		// the adapter shows every message.
		activity.messages = activity.conversation.getReplyList();
		activity.messageAdapter.setReplies(activity.messages);
		if (activity.messageAdapter.getCount() > 0) {
			// Selecting the last index, count minus 1, scrolls the list to the newest reply.
			activity.messageList.setSelection(activity.messageAdapter.getCount() - 1);
			activity.clearButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSendUserReply(List replyList) {
		// With showToast false, a successful send leaves the input text and the button state
		// untouched.
		if (showToast) {
			activity.feedbackInput.setText("");
			activity.clearButton.setVisibility(View.VISIBLE);
			MessageToast.makeText(activity.getApplicationContext(),
					"反馈已发送成功，感谢支持！", Toast.LENGTH_LONG).show();
		}
	}
}
