/*
 * Toggles the subject popup from the menu tap and turns the arrow when it opens.
 */
package com.jalrevex.math.ui;

import android.view.View;

class FavoriteMenuClickListener implements View.OnClickListener {

	final FavoriteFragment fragment;

	FavoriteMenuClickListener(FavoriteFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// The popup is created lazily on the first tap; after that, later taps reuse it.
		if (fragment.subjectPopup == null) fragment.showSubjectPopup();
		if (fragment.subjectPopup.isShowing()) {
			fragment.subjectPopup.dismiss();
		} else {
			fragment.subjectPopup.showAsDropDown(fragment.subjectContainer, 0, 0);
			// FavoriteDismissListener rotates the arrow back when the popup closes.
			FavoriteFragment.rotateArrow(fragment.subjectTriangle, false);
		}
	}
}
