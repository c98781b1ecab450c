/*
 * When the subject popup closes, turns the subject arrow back. FavoriteMenuClickListener passes
 * false when it opens the popup, and this passes true.
 */
package com.jalrevex.math.ui;

import android.widget.PopupWindow;

class FavoriteDismissListener implements PopupWindow.OnDismissListener {

	final FavoriteFragment fragment;

	FavoriteDismissListener(FavoriteFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onDismiss() {
		FavoriteFragment.rotateArrow(fragment.subjectTriangle, true);
	}
}
