package com.ellaza.android.maps.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Report timestamps, and the key of the day's "already sent" flag.
 */
public class TimeUtils {
	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String getSendFlagKey() {
		return "sent_" + new SimpleDateFormat("yyyyMMdd").format(new Date());
	}
}
