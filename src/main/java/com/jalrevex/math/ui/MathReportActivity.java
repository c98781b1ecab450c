/*
 * List screen for math report push messages, backed by ReportAdapter with an empty-state view. It
 * registers for push messages in onCreate and unregisters in onDestroy; each incoming message is
 * appended to the adapter and reveals the clear button. The clear button asks for confirmation
 * through a reused MessageBoxDialog, whose ReportClearListener handles the answer. Each pause
 * marks all push messages read.
 */
package com.jalrevex.math.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.push.MessageReceiver;
import com.jalrevex.math.push.PushManager;
import com.jalrevex.math.push.PushMessage;
import com.jalrevex.math.ui.listener.PushMessageListener;
import com.jalrevex.math.widget.DialogType;
import com.jalrevex.math.widget.MessageBoxDialog;

/**
 * 数学报告的推送消息列表
 * 
 * 
 */
public class MathReportActivity extends SwipableActivity implements View.OnClickListener, PushMessageListener {

	private View emptyView;
	private ListView listView;
	View clearButton;

	/**
	 * 反馈数据适配器
	 */
	ReportAdapter reportAdapter;

	private MessageBoxDialog confirmDialog = null;

	@Override
	public void onPushMessage(PushMessage msg) {
		if (reportAdapter != null) {
			reportAdapter.addMessage(msg);
			clearButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_clear:
			// Clearing does nothing while the adapter is missing or empty.
			if (reportAdapter == null || reportAdapter.isEmpty()) {
				break;
			}

			// The dialog is built once and reused; its button texts are set again before each
			// show.
			if (confirmDialog == null) {
				confirmDialog = new MessageBoxDialog(this, DialogType.OK_CANCEL, "提示", "确认要删除所有消息？",
						new ReportClearListener(this));
			}
			confirmDialog.setPositiveText(R.string.delete);
			confirmDialog.setNegativeText(R.string.remain);
			confirmDialog.show();
			break;
		default:

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_math_report);
		setupSwipe();
		setupTitleBar();

		listView = (ListView) findViewById(R.id.lv_math_report);
		clearButton = findView(R.id.btn_clear);
		clearButton.setOnClickListener(this);
		reportAdapter = new ReportAdapter(this);
		listView.setAdapter(reportAdapter);
		emptyView = findView(R.id.iv_empty);
		listView.setEmptyView(emptyView);
		MessageReceiver.register(this);
	}

	@Override
	protected void onDestroy() {
		MessageReceiver.unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Runs before super.onPause, so every pause of this screen marks all push messages read.
		PushManager.getInstance(this).markAllRead();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// With no rows, the clear button is hidden but keeps its layout space.
		if (reportAdapter.getCount() == 0) {
			clearButton.setVisibility(View.INVISIBLE);
		} else {
			clearButton.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}

}
