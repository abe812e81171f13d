/*
 * Asks once for a network-provider fix delivered on the main looper, and stores its latitude and
 * longitude as strings under "lat" and "lon" in the session preferences, where
 * DeviceUtils.shouldUseLastLocation looks for "lat".
 */
package com.ellaza.android.maps.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Asks the platform once for a fresh network fix, so that a later report has a position; the
 * fix is stored with the session.
 */
public class LocationUpdater implements LocationListener {
	private final Context context;

	public LocationUpdater(Context context) {
		this.context = context;
	}

	public void requestLocation() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// A disabled provider is skipped, and a missing location permission or any other failure
		// is only logged, so no position is stored.
		try {
			if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				lm.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, Looper.getMainLooper());
			}
		} catch (Exception e) {
			Logger.debug("LocationUpdater", "no location: " + e);
		}
	}

	public void onLocationChanged(Location location) {
		// commit writes synchronously, so the position is stored by the time this returns.
		TrackerBase.getSessionPreferences(context).edit().putString("lat", String.valueOf(location.getLatitude()))
				.putString("lon", String.valueOf(location.getLongitude())).commit();
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}
}
