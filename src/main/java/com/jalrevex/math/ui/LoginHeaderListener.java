/*
 * Treats a click on the login header's left view as the fragment's own back press, without the
 * base handling.
 */
package com.jalrevex.math.ui;

import android.widget.TextView;

import com.jalrevex.math.widget.HeaderClickListener;

class LoginHeaderListener extends HeaderClickListener {
	
	final LoginFragment owner;
	
	LoginHeaderListener(LoginFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onLeftViewClick(TextView view, boolean editable) {
		owner.onFragmentBackPressed();
	}
}
