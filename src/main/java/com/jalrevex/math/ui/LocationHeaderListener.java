/*
 * Sends a click on the location header's left view to the host activity as a back press, after the
 * base handling.
 */
package com.jalrevex.math.ui;

import android.widget.TextView;

import com.jalrevex.math.widget.HeaderClickListener;

class LocationHeaderListener extends HeaderClickListener {

	final LocationFragment owner;

	LocationHeaderListener(LocationFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onLeftViewClick(TextView view, boolean editable) {
		super.onLeftViewClick(view, editable);
		owner.getActivity().onBackPressed();
	}
}
