// Stand-in for the map library's cell-tower location provider (a device that can't be had here).
// Enabled, it reports one fix on the main thread, taken from the settings "location.lat",
// "location.lng", "location.city" and "location.address" (system properties).
package com.ellaza.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class CellLocationProvider {
	private final List<LocationListener> listeners = new ArrayList<LocationListener>();

	public CellLocationProvider(Context context) {
	}

	public void addLocationListener(LocationListener listener) {
		listeners.add(listener);
	}

	public void clearLocationListener() {
		listeners.clear();
	}

	public void enableLocation() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Location location = new Location("cell");
				location.setLatitude(Double.parseDouble(System.getProperty("location.lat", "39.9087")));
				location.setLongitude(Double.parseDouble(System.getProperty("location.lng", "116.3975")));
				Bundle extras = new Bundle();
				extras.putString("city", System.getProperty("location.city", "北京"));
				extras.putString("address", System.getProperty("location.address", "北京市东城区东长安街"));
				location.setExtras(extras);
				for (LocationListener listener : new ArrayList<LocationListener>(listeners)) {
					listener.onLocationChanged(location);
				}
			}
		});
	}

	public void disableLocation() {
	}
}
