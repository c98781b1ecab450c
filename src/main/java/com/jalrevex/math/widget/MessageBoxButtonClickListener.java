package com.jalrevex.math.widget;

import android.view.View;

/**
 * Closes the message box and reports which of its two buttons was pressed.
 */
class MessageBoxButtonClickListener implements View.OnClickListener {

    final MessageBoxDialog dialog;

    MessageBoxButtonClickListener(MessageBoxDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Closes first, so the box goes away even with no callback set, or when the view is
        // neither button.
        dialog.dismiss();
        if (dialog.callback == null) {
            return;
        }
        if (v == dialog.positiveView) {
            dialog.callback.onPositive();
        } else if (v == dialog.negativeView) {
            dialog.callback.onNegative();
        }
    }
}
