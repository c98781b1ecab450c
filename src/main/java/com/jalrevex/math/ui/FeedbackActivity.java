/*
 * Shows the feedback conversation with a fixed greeting row as a list header, and lets the user
 * send messages and clear the history. onCreate wires the list, adapter, header and listeners,
 * then syncs the conversation. Stored preferences decide whether the empty view is attached and
 * whether the greeting header is removed. The clear button opens a confirmation dialog only when
 * there is something to clear.
 */
package com.jalrevex.math.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.widget.DialogType;
import com.jalrevex.math.widget.MessageBoxDialog;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class FeedbackActivity extends SwipableActivity implements View.OnClickListener
{
	View feedbackHeader;

	/**
	 * Builds the greeting header. Its time comes from a stored "MM-dd HH:mm" string, which has no
	 * year.
	 */
	private void initHeader()
	{
		feedbackHeader = View.inflate(this, R.layout.feedback_from_item, null);
		TextView messageContent = (TextView) feedbackHeader.findViewById(R.id.tv_message_content);
		TextView messageTime = (TextView) feedbackHeader.findViewById(R.id.tv_message_time);
		messageContent.setText(R.string.feedback_default_msg);
		// If parsing fails, including on the empty default, time stays 0.
		long time = 0;
		try
		{
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
			time = sdf.parse(getPreferences().getString("feedback_default_time", "")).getTime();
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		SimpleDateFormat sdf;
		// Compares only day-of-year. A matching day shows hours and minutes, and any other day
		// shows month and day.
		if (Integer.parseInt(new SimpleDateFormat("D", Locale.CHINA).format(time)) != Integer.parseInt(new SimpleDateFormat("D", Locale.CHINA).format(System.currentTimeMillis())))
		{
			sdf = new SimpleDateFormat("M月d日", Locale.CHINA);
		}
		else
		{
			sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
		}
		messageTime.setText(sdf.format(time));
	}

	FeedbackAgent feedbackAgent;
	Conversation conversation;
	EditText feedbackInput;
	MessageAdapter messageAdapter;
	ListView messageList;

	View emptyView;
	List messages;

	ImageButton clearButton;

	private MessageBoxDialog clearDialog = null;
	private View commitButton;

	/**
	 * The reply flag is handed to the sync listener along with this activity.
	 */
	void syncConversation(boolean reply)
	{
		conversation.sync(new FeedbackSyncListener(this, reply));
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_clear:
			{
				// With no messages and no header left, there is nothing to clear, so no dialog is
				// shown.
				if (((messageAdapter == null) || (messageAdapter.isEmpty())) && ((messageList == null) || (messageList.getHeaderViewsCount() <= 0)))
				{
					return;
				}
				// The dialog is built once and reused on later taps.
				if (clearDialog == null)
				{
					clearDialog = new MessageBoxDialog(this, DialogType.OK_CANCEL, "提示", "确认要删除所有消息？", new FeedbackClearListener(this));
				}
				clearDialog.setPositiveText(R.string.delete);
				clearDialog.setNegativeText(R.string.remain);
				clearDialog.show();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		setupSwipe();
		setupTitleBar();
		feedbackAgent = new FeedbackAgent(this);
		conversation = feedbackAgent.getDefaultConversation();
		commitButton = findViewById(R.id.btn_commit);
		emptyView = findViewById(R.id.iv_empty);
		messageList = ((ListView) findViewById(R.id.msg_list));
		clearButton = ((ImageButton) findViewById(R.id.btn_clear));
		clearButton.setOnClickListener(this);
		initHeader();
		// The empty view is attached only after a clearing time has been stored.
		if (getSharedPreferences("com.jalrevex.math", MODE_PRIVATE).getLong("Clearing_time", 0) > 0L)
		{
			messageList.setEmptyView(emptyView);
		}
		// The header is added before setAdapter, which older ListView versions require. It is then
		// removed again if feedback was cleared before.
		messageList.addHeaderView(feedbackHeader);
		if (getSharedPreferences("com.jalrevex.math", MODE_PRIVATE).getBoolean("hasClearedFeedback", false))
		{
			messageList.removeHeaderView(feedbackHeader);
		}
		messageAdapter = new MessageAdapter(this);
		messageList.setAdapter(messageAdapter);
		feedbackInput = ((EditText) findViewById(R.id.feedback));
		commitButton.setOnClickListener(new FeedbackSubmitListener(this));
		// Opening this screen marks new feedback as seen.
		getPreferences().edit().putBoolean("feedback_new", false).apply();
		syncConversation(false);
	}

	@Override
	protected void onResume()
	{
		// The clear button is hidden when the list has neither a header nor messages.
		if ((messageList.getHeaderViewsCount() == 0) && (messageAdapter.getCount() == 0))
		{
			clearButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			clearButton.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}
}
