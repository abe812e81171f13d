/*
 * Builds the JSON head of a statistics upload from the statistics settings, the platform release
 * and model, a hashed user id, and the package name and version.
 */
package com.ellaza.android.maps.util;

import android.content.Context;
import android.os.Build;

import com.ellaza.android.statistics.MapbarStatistic;

import org.json.JSONObject;

/**
 * The "head" of every log upload: who sends it, from which app and device.
 */
public class HeaderBuilder {
	public static JSONObject buildHeader(Context context) {
		JSONObject head = new JSONObject();
		try {
			head.put("appkey", KeyUtils.getAppKey()).put("chn", MapbarStatistic.chn)
					.put("sdkv", MapbarStatistic.SDK_VERSION).put("sdkt", MapbarStatistic.SDK_TYPE)
					.put("os", MapbarStatistic.OS).put("osv", Build.VERSION.RELEASE)
					.put("dm", Build.MODEL).put("uid", DeviceUtils.getUserId(context))
					.put("pkg", context.getPackageName());
			// Set last so that a failing version lookup only leaves out "appv", keeping the fields
			// already put; the exception is logged, not thrown.
			head.put("appv", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (Exception e) {
			Logger.debug("HeaderBuilder", "no app version: " + e);
		}
		return head;
	}
}
