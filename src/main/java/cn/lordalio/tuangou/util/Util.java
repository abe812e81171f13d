/*
 * Static helpers for whether Wi-Fi or mobile data is connected, the great-circle distance in
 * metres, the current hour and UTF-8 URL encoding.
 */
package cn.lordalio.tuangou.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

/**
 * 网络状态, 距离, 时间和编码工具
 */
public class Util {
	private static boolean isConnected(Context context, int type) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(type);
		// A device without that network type gives null info, which counts as not connected.
		return info != null && info.isConnected();
	}

	public static boolean getWiFiState(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_WIFI);
	}

	public static boolean getMobileNetState(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_MOBILE);
	}

	/** 两点间的距离 (米) */
	public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
		double r1 = Math.toRadians(lat1), r2 = Math.toRadians(lat2);
		double a = Math.pow(Math.sin((r2 - r1) / 2), 2)
				+ Math.cos(r1) * Math.cos(r2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		// Haversine formula on a sphere with the 6378137 m equatorial radius; one degree of
		// longitude along the equator gives about 111,319 m.
		return 2 * 6378137.0 * Math.asin(Math.sqrt(a));
	}

	/** 当前的小时 */
	public static Integer getCurSysTime() {
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	public static String mEncode(String s) {
		try {
			return URLEncoder.encode(s, "utf-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset Java always supports, so this unencoded fallback is not expected
			// in practice.
			return s;
		}
	}
}
