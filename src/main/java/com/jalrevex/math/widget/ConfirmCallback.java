package com.jalrevex.math.widget;

/**
 * Answers of an EditableMessageBoxDialog.
 */
public interface ConfirmCallback {

    /**
     * The confirm button was pressed; returning false keeps the dialog open.
     */
    boolean onConfirm();

    /**
     * Called from the cancel button before the dialog is dismissed.
     */
    void onCancel();

    void onDismiss();
}
