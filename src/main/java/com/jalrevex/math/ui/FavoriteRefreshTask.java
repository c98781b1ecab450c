/*
 * Fragment task that refreshes the view of whichever subject is current when the task runs.
 */
package com.jalrevex.math.ui;

import android.support.v4.app.Fragment;

import com.zyt.common.FragmentTask;

class FavoriteRefreshTask extends FragmentTask {

	final FavoriteFragment fragment;

	FavoriteRefreshTask(FavoriteFragment fragment,
						String id, Fragment host) {
		super(id, host);
		this.fragment = fragment;
	}

	@Override
	public void runTask() {
		fragment.refreshSubjectView(fragment.currentSubject);
	}
}
