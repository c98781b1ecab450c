package com.jalrevex.math.widget;

/**
 * The button sets of MessageBoxDialog.
 */
public enum DialogType {
    NONE, OK, OK_CANCEL, YES_NO, CANCEL_OK
}
