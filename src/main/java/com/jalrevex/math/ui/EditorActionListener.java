/*
 * Runs the activity's search in its current article mode when the keyboard reports a search or
 * done action, or when a hardware enter key goes down. Any other action returns false and is left
 * to the default handling.
 */
package com.jalrevex.math.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The keyboard's search (or enter) key searches in the current mode.
 */
class EditorActionListener implements TextView.OnEditorActionListener {

    final InputActivity activity;

    EditorActionListener(InputActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // event can be null, so it is tested before use. Only the key-down of enter counts, so the
        // matching key-up does not start a second search.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN)) {
            activity.onSearchClicked(activity.articleSearchMode);
            return true;
        }
        return false;
    }
}
