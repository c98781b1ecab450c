/*
 * Handles the history page header. The left button closes the activity with a slide back to the
 * left. Each keyword change cancels any running filter load and starts a new one for the new text.
 * An empty keyword clears the searching flag and reloads the full list through the fragment.
 */
package com.jalrevex.math.ui;

import android.text.TextUtils;
import android.widget.TextView;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.widget.HeaderClickListener;

/**
 * History header: the left button goes back, and the typed keyword filters the list.
 */
class HistoryHeaderListener extends HeaderClickListener implements com.jalrevex.math.widget.HeaderSearchListener {

    final HistoryFragment fragment;

    HistoryHeaderListener(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLeftViewClick(TextView view, boolean editable) {
        super.onLeftViewClick(view, editable);
        fragment.getActivity().finish();
        fragment.getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onKeywordChanged(String keyword) {
        // The previous loader is cancelled before the next one starts, so only the load for the
        // latest keyword is left running.
        if (fragment.historyLoader != null) {
            fragment.historyLoader.cancel(true);
            fragment.historyLoader = null;
        }
        // The flag is set before any load starts, because HistoryTask.onResult reads it to drop a
        // full reload that finishes while a filter is shown.
        fragment.searching = !TextUtils.isEmpty(keyword);
        if (fragment.searching) {
            fragment.historyLoader = new HistoryLoader(fragment, keyword);
            fragment.historyLoader.start();
        } else {
            fragment.loadHistory();
        }
    }
}
