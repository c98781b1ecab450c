/*
 * Forwards page-load completion to the fragment, together with the index of the page that
 * finished.
 */
package com.jalrevex.math.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class FavoriteWebViewClient extends WebViewClient {

	final FavoriteFragment fragment;

	FavoriteWebViewClient(FavoriteFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPageFinished(WebView webView, String url) {
		super.onPageFinished(webView, url);
		// Each WebView's tag must be its Integer subject index; unboxing a missing tag would throw
		// a NullPointerException.
		int index = (Integer) webView.getTag();
		fragment.onPageFinished(index, webView, url);
	}
}
