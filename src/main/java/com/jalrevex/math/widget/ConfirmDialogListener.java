package com.jalrevex.math.widget;

/**
 * Answers of a MessageBoxDialog: the positive (left) or negative (right) button was pressed.
 */
public interface ConfirmDialogListener {

    void onPositive();

    void onNegative();
}
