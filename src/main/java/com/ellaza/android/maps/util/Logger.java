package com.ellaza.android.maps.util;

import android.util.Log;

/**
 * Debug log, written only while debugging is on.
 */
public class Logger {
	public static boolean debug = true;

	public static void debug(String tag, String msg) {
		if (debug) {
			Log.d(tag, msg);
		}
	}
}
