package com.ellaza.android.statistics;

import android.content.Context;

import org.json.JSONObject;

/**
 * Hands one report to MapbarStatistic on its own thread: phone information ("online_config") to
 * tryToSendPhoneInfo, anything else to tryToSendMessage.
 */
public class ReportMessageHandler implements Runnable {
	private final Context context;
	private final JSONObject json;

	public ReportMessageHandler(Context context, JSONObject json) {
		this.context = context;
		this.json = json;
	}

	public void run() {
		if (json == null) {
			return;
		}
		if ("online_config".equals(json.optString("type"))) {
			MapbarStatistic.tryToSendPhoneInfo(context, json);
		} else {
			MapbarStatistic.tryToSendMessage(context, json);
		}
	}
}
