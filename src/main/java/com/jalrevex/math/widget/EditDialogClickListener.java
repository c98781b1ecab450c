package com.jalrevex.math.widget;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Buttons of the editable message box: confirm closes it unless the callback refuses the input,
 * cancel closes it; a tap on the text field opens the keyboard.
 */
class EditDialogClickListener implements View.OnClickListener {

    final EditableMessageBoxDialog dialog;
    final Context context;

    EditDialogClickListener(EditableMessageBoxDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        if (v == dialog.positiveButton) {
            // With no callback, confirm always closes; with one, onConfirm returning false keeps
            // the dialog open.
            if (dialog.confirmCallback == null || dialog.confirmCallback.onConfirm()) {
                dialog.dismiss();
            }
        } else if (v == dialog.negativeButton) {
            if (dialog.confirmCallback != null) {
                // onCancel runs while the dialog is still showing; the dialog closes afterwards
                // whether or not there is a callback.
                dialog.confirmCallback.onCancel();
            }
            dialog.dismiss();
        } else if (v == dialog.editText) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Taps on the text field only ask for the keyboard; the dialog stays open.
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
