package com.jalrevex.math.ui;

import android.view.View;

/**
 * A tap on the search field: in text mode the system keyboard comes up; in math mode the keypad
 * stays.
 */
class SearchFieldClickListener implements View.OnClickListener {

    final InputActivity activity;

    SearchFieldClickListener(InputActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // In math mode the tap does nothing, so the system keyboard does not cover the keypad.
        if (activity.articleSearchMode) {
            activity.toggleKeyboard(true);
        }
    }
}
