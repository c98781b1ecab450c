/*
 * On an error-view click, logs a search_button analytics event and reruns the search with the
 * keyword currently in the activity's search view, as if search were pressed again.
 */
package com.jalrevex.math.ui;

import android.view.View;

import com.jalrevex.math.widget.ErrorRetryListener;
import com.umeng.analytics.MobclickAgent;

/**
 * Re-runs the search in {@link SearchActivity} when the error view is clicked.
 */
class SearchRetryListener implements ErrorRetryListener {

    final SearchActivity activity;

    SearchRetryListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorClick(View v) {
        MobclickAgent.onEvent(activity, "search_button");
        String keyword = activity.searchView.getSearchKeyword();
        activity.doSearch(activity.searchView, keyword);
    }

}
