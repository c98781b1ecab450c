/*
 * On the first GPS fix it stops the owner's one-second location poll and removes itself and the
 * network listener, then stores the fix, which the owner's acquireLocation returns next.
 */
package com.jalrevex.math.ui;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.jalrevex.math.JalrevexApplication;
import com.zyt.common.util.SimpleLocationListener;

class GpsLocationListener extends SimpleLocationListener {

	final LoginFragment owner;
	
	GpsLocationListener(LoginFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onLocationChanged(Location location) {
		owner.headerView.removeCallbacks(owner.locationTask);
		LocationManager locationManager = (LocationManager) JalrevexApplication
				.getInstance().getSystemService(Context.LOCATION_SERVICE);
		locationManager.removeUpdates(this);
		locationManager.removeUpdates(owner.networkListener);
		owner.lastLocation = location;
	}
}
