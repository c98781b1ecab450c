package com.jalrevex.math.ui;

import android.view.View;

import com.jalrevex.math.widget.JYWebView;
import com.jalrevex.math.widget.WebViewListener;

/**
 * Page client of the composition topic page: ends the loading state once the page shows.
 */
class CompositionWebViewClient extends WebViewListener {

    final CompositionSearchActivity activity;

    CompositionWebViewClient(CompositionSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadProgress(JYWebView view, String url, int progress, boolean indeterminate) {
        super.onLoadProgress(view, url, progress, indeterminate);
        // Indeterminate reports are ignored; each determinate one shows the page and hides the
        // loading view.
        if (!indeterminate) {
            view.setVisibility(View.VISIBLE);
            activity.contentView.hideLoading();
        }
    }
}
