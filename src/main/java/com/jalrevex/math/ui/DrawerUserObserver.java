/*
 * Watches user data for changes and reloads the drawer's user on each change, replacing any
 * earlier load.
 */
package com.jalrevex.math.ui;

import android.database.ContentObserver;

class DrawerUserObserver extends ContentObserver {

	final DrawerFragment fragment;

	public DrawerUserObserver(DrawerFragment fragment) {
		super(null);
		this.fragment = fragment;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		// Cancels a load still in flight before starting a new one, so only the latest task is
		// kept in userTask.
		if (fragment.userTask != null) fragment.userTask.cancel(true);
		fragment.userTask = new DrawerUserLoader(fragment);
		fragment.userTask.start(new Void[0]);
	}

}
