/*
 * Applies math keypad keys to the activity's search field. The search key runs a search in the
 * current mode. Delete removes the selection or the character before the cursor. Any other key
 * replaces the selection with its text.
 */
package com.jalrevex.math.ui;

import android.text.Editable;
import android.widget.EditText;

import com.jalrevex.math.widget.MathKeypad;

/**
 * Keys of the math keypad: inserts the key's text at the cursor, deletes before it, or searches.
 */
class KeypadKeyListener implements MathKeypad.OnJalrevexKeyListener {

    final InputActivity activity;

    KeypadKeyListener(InputActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onKey(int code, String text) {
        EditText input = activity.searchInput;
        Editable editable = input.getText();
        // The selection can run backwards and its ends can be -1. Sorting and clamping turns a
        // selection from 5 back to 2 into start 2, end 5, and -1 into 0.
        int start = Math.max(0, Math.min(input.getSelectionStart(), input.getSelectionEnd()));
        int end = Math.max(0, Math.max(input.getSelectionStart(), input.getSelectionEnd()));
        if (code == MathKeypad.KEY_SEARCH) {
            activity.onSearchClicked(activity.articleSearchMode);
        } else if (code == MathKeypad.KEY_DELETE) {
            if (end > start) {
                editable.delete(start, end);
            } else if (start > 0) {
                editable.delete(start - 1, start);
            }
        } else {
            // With no selection start equals end, so the key text is simply inserted at the
            // cursor.
            editable.replace(start, end, text);
        }
    }
}
