package com.jalrevex.math.widget;

import android.view.View;

/**
 * A message box without buttons closes when it is touched.
 */
class MessageBoxRootClickListener implements View.OnClickListener {

    final MessageBoxDialog dialog;

    MessageBoxRootClickListener(MessageBoxDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // No positive or negative callback runs, since this box has no buttons.
        dialog.cancel();
    }
}
