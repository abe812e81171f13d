package com.ellaza.android.maps.util;

import com.ellaza.android.statistics.MapbarStatistic;

import java.security.MessageDigest;

/**
 * The application's statistics key, and digests of what is sent.
 */
public class KeyUtils {
	public static String getAppKey() {
		return String.valueOf(MapbarStatistic.appkey);
	}

	/** MD5 in hex. */
	public static String digest(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return String.valueOf(text.hashCode());
		}
	}
}
