/*
 * Runs one tick of the login screen's one-minute countdown for the auth code button, reading and
 * writing the count on the owning fragment and posting itself again after each second until the
 * count reaches zero.
 */
package com.jalrevex.math.ui;

import cn.homeworks.yscompany.R;

class AuthCodeCountdown implements Runnable {
	
	final LoginFragment owner;
	
	AuthCodeCountdown(LoginFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		if (owner.getActivityContext() == null) {
			return;
		}
		// At 60 the button is checked and disabled, so a fresh run locks it; at 0 it is unlocked
		// and the count reset, so the next send starts from 60.
		if (owner.countdown == 60) {
			owner.codeTimerView.setChecked(true);
			owner.codeTimerView.setEnabled(false);
			owner.codeTimerView.setText(
					owner.getActivityContext().getResources()
							.getString(R.string.get_auth_code)
							+ "("
							+ owner.countdown + "\")");
			owner.countdown -= 1;
			owner.codeTimerView.postDelayed(this,
					1000L);
		} else if (owner.countdown == 0) {
			owner.codeTimerView.setChecked(false);
			owner.codeTimerView.setEnabled(true);
			owner.codeTimerView
					.setText(owner.getActivityContext()
							.getResources()
							.getString(R.string.reget_auth_code));
			owner.countdown = 60;
		} else {
			owner.codeTimerView.setText(owner.getActivityContext()
					.getResources()
					.getString(R.string.get_auth_code)
					+ "(" + owner.countdown + "\")");
			owner.countdown -= 1;
			owner.codeTimerView.postDelayed(this, 1000L);
		}
	}
}
