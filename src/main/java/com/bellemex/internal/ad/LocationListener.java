package com.bellemex.internal.ad;

import android.location.Location;
import android.os.Bundle;

/**
 * A location listener that only needs new fixes; provider and status changes are ignored.
 */
public abstract class LocationListener implements android.location.LocationListener {

	@Override
	public abstract void onLocationChanged(Location location);

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
