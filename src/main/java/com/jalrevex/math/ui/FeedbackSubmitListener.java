/*
 * Sends the typed feedback when the submit button is tapped. It logs a click event, attaches
 * contact details to the feedback user info, adds the text as a user reply and starts a sync.
 * Blank input shows an error toast instead.
 */
package com.jalrevex.math.ui;

import android.view.View;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.model.UserInfo;

import com.jalrevex.math.contact.ContactInfoBuilder;
import com.jalrevex.math.widget.MessageToast;

import java.util.HashMap;
import java.util.Map;

class FeedbackSubmitListener implements View.OnClickListener {

	final FeedbackActivity activity;

	FeedbackSubmitListener(FeedbackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		MobclickAgent.onEvent(activity, "common_click", "提交反馈");
		String content = activity.feedbackInput.getText().toString();
		// Text that is only whitespace counts as empty, so "   " is rejected.
		if (content != null && !"".equals(content.trim())) {
			ContactInfoBuilder ciBuilder = new ContactInfoBuilder(activity);
			UserInfo userInfo = activity.feedbackAgent.getUserInfo();
			// Missing user info or a missing contact map is created fresh, so the "plain" entry
			// can always be written.
			if (userInfo == null) userInfo = new UserInfo();
			Map<String, String> contact = userInfo.getContact();
			if (contact == null) contact = new HashMap<String, String>();
			// The "plain" contact entry is replaced with whatever ContactInfoBuilder produces for
			// this activity.
			contact.put("plain", ciBuilder.build());
			userInfo.setContact(contact);
			userInfo.setContact(contact);
			activity.feedbackAgent.setUserInfo(userInfo);
			// The reply is added to the local conversation first, so the sync that follows sends
			// it.
			activity.conversation.addUserReply(content);
			activity.syncConversation(true);
		} else {
			MessageToast.makeText(activity.getApplicationContext(),
					"反馈内容不能为空！", Toast.LENGTH_LONG).show();
		}
	}
}
