/*
 * Calls the login fragment's location lookup each time it is posted, which re-posts it while no
 * fix exists.
 */
package com.jalrevex.math.ui;

import android.support.v4.app.Fragment;

import com.zyt.common.FragmentTask;

class GetLocationTask extends FragmentTask {
	
	final LoginFragment owner;
	
	GetLocationTask(LoginFragment owner, String label, Fragment receiver) {
		super(label, receiver);
		this.owner = owner;
	}

	@Override
	public void runTask() {
		owner.acquireLocation();
	}
}
