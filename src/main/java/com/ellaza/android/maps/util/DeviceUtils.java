package com.ellaza.android.maps.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

/**
 * What the statistics report of the device: its ids, network and last position.
 */
public class DeviceUtils {
	/** A fix older than this is not used again. */
	private static final long LOCATION_AGE = 30 * 60 * 1000;

	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String getUserId(Context context) {
		return KeyUtils.digest(getDeviceId(context) + context.getPackageName());
	}

	public static String getMacAddress(Context context) {
		return "";
	}

	/** The session id the statistics keep, or "". */
	public static String getSessionId(Context context) {
		return TrackerBase.getSessionPreferences(context).getString("sid", "");
	}

	public static String getSimId(Context context) {
		return "";
	}

	public static String getCpu() {
		return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
	}

	/** [type, subtype]: "Wi-Fi", "2G/3G" or "Unknown". */
	public static String[] getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return new String[] { "Unknown", "" };
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? new String[] { "Wi-Fi", "" }
				: new String[] { "2G/3G", info.getSubtypeName() };
	}

	/** The last known fix of any provider, or null. */
	public static Location getLocation(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : lm.getProviders(true)) {
				Location fix = lm.getLastKnownLocation(provider);
				if (fix != null && (best == null || fix.getTime() > best.getTime())) {
					best = fix;
				}
			}
		} catch (SecurityException e) {
			return null;
		}
		return best;
	}

	/** True when no fix is newer than the position the session stored. */
	public static boolean shouldUseLastLocation(Context context) {
		Location fix = getLocation(context);
		return (fix == null || System.currentTimeMillis() - fix.getTime() > LOCATION_AGE)
				&& TrackerBase.getSessionPreferences(context).contains("lat");
	}
}
