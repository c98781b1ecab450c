/*
 * Calls the page's JavaScript callback for one subject once HTML from FavoriteItemLoader is
 * waiting in fragment.htmlData. It then shows the WebView.
 */
package com.jalrevex.math.ui;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.zyt.common.FragmentTask;

class WebViewCallbackTask extends FragmentTask {

	final FavoriteFragment fragment;
	final WebView webView;
	final int index;

	WebViewCallbackTask(FavoriteFragment fragment, String id, Fragment host, WebView webView, int index) {
		super(id, host);
		this.fragment = fragment;
		this.webView = webView;
		this.index = index;
	}

	@Override
	public void runTask() {
		// With no pending HTML, the task does nothing and the WebView's visibility is left
		// unchanged.
		if (!TextUtils.isEmpty(fragment.htmlData)) {
			StringBuilder url = new StringBuilder();
			url.append("javascript:callback(false,");
			// This produces, for example, javascript:callback(false,"code") for this task's
			// subject index.
			url.append("\"" + fragment.subjectAdapter.getCodeById(index) + "\");");
			webView.loadUrl(url.toString());
			webView.setVisibility(View.VISIBLE);
			webView.invalidate();
		}
	}
}
