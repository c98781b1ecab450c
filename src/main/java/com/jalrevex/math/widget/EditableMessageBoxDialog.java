package com.jalrevex.math.widget;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import cn.homeworks.yscompany.R;

/**
 * 可编辑的提示框
 * 
 * 
 */
public class EditableMessageBoxDialog extends MessageBoxDialog {

	ConfirmCallback confirmCallback;

	EditText editText;
	
	TextView positiveButton;
	
	TextView negativeButton;

	public EditableMessageBoxDialog(Context c, DialogType type, String title, String message) {
		super(c, type, title, message);

		// Replaces the parent's layout, so the parent's view fields still point at the old views;
		// the title and the buttons are looked up again below.
		setContentView(R.layout.editable_message_box_layout);

		// 初始化
		titleView = (TextView) findViewById(R.id.title);
		editText = (EditText) findViewById(R.id.edit_text);
		positiveButton = (TextView) findViewById(R.id.tv_positive);
		negativeButton = (TextView) findViewById(R.id.tv_negative);

		editText.setText(message);
		// The title is set again because the new layout has its own title view.
		titleView.setText(title);
		bindListeners(c);
	}

	public EditableMessageBoxDialog(Context c, DialogType type, String title, String message, ConfirmCallback confirmCallback) {
		this(c, type, title, message);

		this.confirmCallback = confirmCallback;
	}

	private void bindListeners(Context context) {
		EditDialogClickListener listener = new EditDialogClickListener(this, context);
		positiveButton.setOnClickListener(listener);
		negativeButton.setOnClickListener(listener);
		editText.setOnClickListener(listener);
	}

	public String getInputText() {
		return editText.getText().toString();
	}

	public void setText(String text) {
		editText.setText(text);
	}

	/**
	 * 取消对话框
	 */
	@Override
	public void cancel() {
		// The reverse of the parent: cancel or back reports onCancel only for CANCEL_OK and
		// onConfirm otherwise, and the parent's callback also fires if set.
		super.cancel();

		if (confirmCallback != null) {
			if (type == DialogType.CANCEL_OK) {
				confirmCallback.onCancel();
			} else {
				confirmCallback.onConfirm();
			}
		}
	}

	/**
	 * 点击返回键
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		if (confirmCallback != null) {
			if (type == DialogType.CANCEL_OK) {
				confirmCallback.onCancel();
			} else {
				confirmCallback.onConfirm();
			}
		}
	}

}
