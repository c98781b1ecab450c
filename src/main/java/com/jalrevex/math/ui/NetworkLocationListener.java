/*
 * When a network location arrives, it cancels the location task scheduled on LoginFragment's
 * header view. It then stops updates for both this listener and the GPS listener, and stores the
 * fix as the owner's last location.
 */
package com.jalrevex.math.ui;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.jalrevex.math.JalrevexApplication;

class NetworkLocationListener extends com.zyt.common.util.SimpleLocationListener {
    final LoginFragment owner;

    NetworkLocationListener(LoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onLocationChanged(Location location) {
        owner.headerView.removeCallbacks(owner.locationTask);
        LocationManager locationManager = (LocationManager) JalrevexApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeUpdates(this);
        locationManager.removeUpdates(owner.gpsListener);

        owner.lastLocation = location;
    }
}
