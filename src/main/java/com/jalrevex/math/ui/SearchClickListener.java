/*
 * Search button handler: runs the activity's search in whichever mode articleSearchMode currently
 * selects.
 */
package com.jalrevex.math.ui;

import android.view.View;

/**
 * Search button: searches in the current mode.
 */
class SearchClickListener implements View.OnClickListener {

    final InputActivity activity;

    SearchClickListener(InputActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onSearchClicked(activity.articleSearchMode);
    }
}
