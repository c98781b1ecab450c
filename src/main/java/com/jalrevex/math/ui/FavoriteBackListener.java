/*
 * Click handler that routes a back-button tap to the favorites fragment's own back handling.
 */
package com.jalrevex.math.ui;

import android.view.View;

class FavoriteBackListener implements View.OnClickListener {

	final FavoriteFragment fragment;

	FavoriteBackListener(FavoriteFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.onFragmentBackPressed();
	}
}
