package com.jalrevex.math.ui;

import android.view.View;

/**
 * Confirm dialog listener for the report list. The clear action runs from the positive ("delete")
 * button, and the negative one does nothing.
 */
class ReportClearListener implements com.jalrevex.math.widget.ConfirmDialogListener {
    final MathReportActivity activity;

    ReportClearListener(MathReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositive() {
        activity.reportAdapter.clearMessages();
        // INVISIBLE keeps the button's layout space while hiding it.
        activity.clearButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onNegative() {
    }
}
