/*
 * A themed dialog with a title, a message and up to two buttons whose visibility and labels depend
 * on DialogType. The constructor inflates the layout, looks up the views, sets up the buttons
 * through updateButtons and binds one shared click listener to both buttons. Both cancel and back
 * report through ConfirmDialogListener: onPositive for CANCEL_OK and onNegative for every other
 * type.
 */
package com.jalrevex.math.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.homeworks.yscompany.R;

/**
 * 提示框
 * 
 * 
 */
public class MessageBoxDialog extends Dialog {

	// 变量
	protected Context context;
	protected DialogType type;

	// UI变量
	protected View rootLayout;
	/**
	 * This field is protected so that a subclass which replaces the layout can look the title up
	 * again.
	 */
	protected TextView titleView;
	TextView positiveView;
	TextView negativeView;
	private TextView messageView;

	ConfirmDialogListener callback;

	/**
	 * 构造函数
	 * 
	 */
	public MessageBoxDialog(Context c, DialogType type, String title, String message) {
		super(c, R.style.Theme_MessageBox);

		setContentView(R.layout.message_box_layout);

		context = c;
		this.type = type;

		// 初始化
		// 根容器
		rootLayout = findViewById(R.id.root_layout);

		// 信息框
		messageView = (TextView) findViewById(R.id.message);

		// 标题
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(title);

		// 确定按钮
		positiveView = (TextView) findViewById(R.id.tv_positive);

		// 取消按钮
		negativeView = (TextView) findViewById(R.id.tv_negative);
		
		// This early setting is overridden by updateButtons, which sets the visibility again for
		// every type.
		if (this.type == DialogType.OK_CANCEL) {
			negativeView.setVisibility(View.VISIBLE);
		}

		messageView.setText(message);

		// type must already be set here, because updateButtons switches on it and a null type
		// throws from the switch.
		updateButtons();

		bindClicks();
	}

	/**
	 * The callback is assigned after the delegated constructor has run, so nothing during
	 * construction reports to it.
	 */
	public MessageBoxDialog(Context c, DialogType type, String title, String message, ConfirmDialogListener callback) {
		this(c, type, title, message);

		this.callback = callback;
	}

	private void updateButtons() {
		switch (type) {
			case NONE:
				positiveView.setVisibility(View.GONE);
				negativeView.setVisibility(View.GONE);
				// With no buttons, a tap anywhere on the root layout goes to
				// MessageBoxRootClickListener.
				rootLayout.setOnClickListener(new MessageBoxRootClickListener(this));
				break;
			case OK:
				positiveView.setVisibility(View.VISIBLE);
				negativeView.setVisibility(View.GONE);
				break;
			case OK_CANCEL:
				positiveView.setVisibility(View.VISIBLE);
				negativeView.setVisibility(View.VISIBLE);
				negativeView.setText(context.getResources().getString(R.string.btn_cancel));
				break;
			case YES_NO:
				positiveView.setVisibility(View.VISIBLE);
				negativeView.setVisibility(View.VISIBLE);
				negativeView.setText(context.getResources().getString(R.string.btn_no));
				break;
			// For this type the positive button reads save and the negative reads delete, with
			// their own colours, and cancel or back reports onPositive.
			case CANCEL_OK:
				positiveView.setVisibility(View.VISIBLE);
				positiveView.setText(context.getResources().getString(R.string.btn_save));
				positiveView.setTextColor(context.getResources().getColor(R.color.msgbox_cancel));
				negativeView.setVisibility(View.VISIBLE);
				negativeView.setText(context.getResources().getString(R.string.btn_delete));
				negativeView.setTextColor(context.getResources().getColor(R.color.app_color));
				break;
		}
	}

	private void bindClicks() {
		MessageBoxButtonClickListener listener = new MessageBoxButtonClickListener(this);

		positiveView.setOnClickListener(listener);
		negativeView.setOnClickListener(listener);
	}

	/**
	 * This overrides the label set by updateButtons, so it must be called after construction to
	 * take effect.
	 */
	public void setPositiveText(int resId) {
		if (positiveView != null) {
			positiveView.setText(resId);
		}
	}

	public void setNegativeText(int resId) {
		if (negativeView != null) {
			negativeView.setText(resId);
		}
	}

	/**
	 * 取消对话框
	 */
	@Override
	public void cancel() {
		// super.cancel closes the dialog first; the answer is reported afterwards.
		super.cancel();

		if (callback != null) {
			if (type == DialogType.CANCEL_OK) {
				callback.onPositive();
			} else {
				callback.onNegative();
			}
		}
	}

	/**
	 * 点击返回键
	 */
	@Override
	public void onBackPressed() {
		// Back is routed the same way as cancel so both exits give one answer: the dialog closes
		// without cancel(), which would answer a second time.
		dismiss();

		if (callback != null) {
			if (type == DialogType.CANCEL_OK) {
				callback.onPositive();
			} else {
				callback.onNegative();
			}
		}
	}

}
