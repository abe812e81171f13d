// Stand-in for the Umeng analytics SDK (an analytics service that can't be had here): it records
// what it is told and sends nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
	public static final List<String> events = new ArrayList<String>();

	private static void record(String event) {
		synchronized (events) {
			events.add(event);
		}
	}

	public static void setDebugMode(boolean debug) {
		record("debug:" + debug);
	}

	public static void setSessionContinueMillis(long millis) {
		record("session:" + millis);
	}

	public static void onError(Context context) {
		record("onError");
	}

	public static void setAutoLocation(boolean auto) {
		record("autoLocation:" + auto);
	}

	public static void setDefaultReportPolicy(Context context, int policy) {
		record("policy:" + policy);
	}

	public static void updateOnlineConfig(Context context) {
		record("updateOnlineConfig");
	}

	public static void onResume(Context context) {
		record("onResume:" + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		record("onPause:" + context.getClass().getSimpleName());
	}
}
