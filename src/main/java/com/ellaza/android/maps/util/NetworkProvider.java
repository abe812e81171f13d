/*
 * Lazily creates one shared holder of the connectivity service, taken from the application context
 * so that no activity is kept.
 */
package com.ellaza.android.maps.util;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * The platform's connectivity service, shared.
 */
public class NetworkProvider {
	private static NetworkProvider instance;
	private final ConnectivityManager connectivityManager;

	private NetworkProvider(Context context) {
		connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance; every later call
	 * ignores its context.
	 */
	public static synchronized NetworkProvider getInstance(Context context) {
		if (instance == null) {
			instance = new NetworkProvider(context);
		}
		return instance;
	}

	public ConnectivityManager getConnectivityManager() {
		return connectivityManager;
	}
}
