/*
 * After each edit, shows or removes the right-hand drawable of activity.searchInput, using the
 * icon remembered from the first edit.
 */
package com.jalrevex.math.ui;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows the clear icon of the search field only while there is text to clear.
 */
class SearchTextWatcher implements TextWatcher {

    final InputActivity activity;
    private Drawable clearIcon;

    SearchTextWatcher(InputActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        Drawable[] d = activity.searchInput.getCompoundDrawables();
        // The icon is captured on the first edit, while it is still set, because later edits may
        // have removed it. If the field had no right drawable then, nothing is ever changed.
        if (clearIcon == null) {
            clearIcon = d[2];
        }
        if (clearIcon != null) {
            // Slot 2 is the right side; the other three drawables are passed back unchanged.
            activity.searchInput.setCompoundDrawables(d[0], d[1], s.length() > 0 ? clearIcon : null, d[3]);
        }
    }
}
