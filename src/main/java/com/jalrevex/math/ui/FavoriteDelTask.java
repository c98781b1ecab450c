/*
 * Removes a favorite from the loaded favorites pages by calling the JavaScript function delFavor
 * with the entry id, a near-top flag and the timestamp. The page at index 0 always receives the
 * call. The current subject's page also receives it when that page has loaded. Each touched
 * subject is marked dirty so it is reloaded on its next selection.
 */
package com.jalrevex.math.ui;

import android.support.v4.app.Fragment;

import com.jalrevex.math.module.Favorite;
import com.zyt.common.FragmentTask;

class FavoriteDelTask extends FragmentTask {

	final FavoriteFragment fragment;
	final Favorite favorite;

	FavoriteDelTask(FavoriteFragment fragment, String id,
					Fragment host, Favorite favorite) {
		super(id, host);
		this.fragment = fragment;
		this.favorite = favorite;
	}

	@Override
	public void runTask() {
		// the second argument tells the page whether it is scrolled near the top
		StringBuilder url = new StringBuilder();
		url.append("javascript:delFavor(");
		url.append("\"" + favorite.entryId + "\",");
		// The comparison is appended as an unquoted true or false literal; a scrollY of 40 gives
		// true and 120 gives false.
		url.append((fragment.webViews[0]
				.getScrollY() <= 50) + ",");
		url.append("\"" + favorite.timeMillis + "\"");
		url.append(");");
		fragment.webViews[0].loadUrl(url.toString());
		fragment.subjectAdapter.getSubject(0).dirty = true;
		if (fragment.currentSubject != 0 &&
				fragment.pageLoaded[fragment.currentSubject]) {
			// The script is rebuilt rather than reused because this page's scroll position can
			// differ from page 0's.
			url = new StringBuilder();
			url.append("javascript:delFavor(");
			url.append("\"" + favorite.entryId + "\",");
			url.append((fragment.webViews[fragment.currentSubject]
					.getScrollY() <= 50) + ",");
			url.append("\"" + favorite.timeMillis + "\"");
			url.append(");");
			fragment.webViews[fragment.currentSubject].loadUrl(url.toString());
			fragment.webViews[fragment.currentSubject].invalidate();
			fragment.subjectAdapter.getSubject(fragment.currentSubject).dirty = true;
		}
	}
}
