package com.ellaza.android.maps.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * The statistics' stores: settings and online config in one file, the session in another, and
 * the reports not yet sent, kept as one JSON body {type: [messages]}.
 */
public class TrackerBase {
	private static final String PREFIX = "mapbar_statistic_";

	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFIX + "config_" + context.getPackageName(), Context.MODE_PRIVATE);
	}

	public static SharedPreferences getOnlineConfigPreferences(Context context) {
		return getPreferences(context);
	}

	public static SharedPreferences getSessionPreferences(Context context) {
		return context.getSharedPreferences(PREFIX + "session_" + context.getPackageName(), Context.MODE_PRIVATE);
	}

	private static SharedPreferences getStatePreferences(Context context) {
		return context.getSharedPreferences(PREFIX + "state_" + context.getPackageName(), Context.MODE_PRIVATE);
	}

	public static String getErrorFileName(Context context) {
		return PREFIX + "error_" + context.getPackageName();
	}

	public static void savePhoneInfoDigest(Context context, String digest) {
		getStatePreferences(context).edit().putString("phone_info_digest", digest).commit();
	}

	public static String getPhoneInfoDigest(Context context) {
		return getStatePreferences(context).getString("phone_info_digest", null);
	}

	/** The reports not yet sent, or null. */
	public static JSONObject getCache(Context context) {
		String cache = getStatePreferences(context).getString("cache", null);
		try {
			return cache == null ? null : new JSONObject(cache);
		} catch (Exception e) {
			return null;
		}
	}

	/** Keeps the body to send later; null keeps what is stored. */
	public static void saveCache(Context context, JSONObject body) {
		if (body != null) {
			getStatePreferences(context).edit().putString("cache", body.toString()).commit();
		}
	}

	public static void clearCache(Context context) {
		getStatePreferences(context).edit().remove("cache").commit();
	}
}
