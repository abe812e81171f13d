/*
 * Each thread runs one statistics action, chosen by its code, against a single StatisticsSession
 * that all instances share.
 */
package com.ellaza.android.maps.util;

import android.content.Context;

/**
 * Records a session start (1), a session end (0) or a custom event (3) off the caller's thread.
 */
public class StatisticThread extends Thread {
	/**
	 * Static, so a session start, a session end and events sent from separate threads all act on
	 * the same session.
	 */
	private static final StatisticsSession session = new StatisticsSession();

	private final Context context;
	private final int code;
	private String appkey, eventId, label;
	private int accumulation;

	public StatisticThread(Context context, String appkey, String channel, int code) {
		this.context = context;
		this.appkey = appkey;
		this.code = code;
	}

	public StatisticThread(Context context, int code) {
		this.context = context;
		this.code = code;
	}

	public StatisticThread(Context context, String appkey, String eventId, String label, int accumulation, int code) {
		this.context = context;
		this.appkey = appkey;
		this.eventId = eventId;
		this.label = label;
		this.accumulation = accumulation;
		this.code = code;
	}

	@Override
	public void run() {
		// Codes other than 1, 0 and 3 do nothing. Code 1 needs a constructor that sets appkey, and
		// code 3 needs the event constructor, because the others leave those fields null or zero.
		if (code == 1) {
			session.startSession(context, appkey);
		} else if (code == 0) {
			session.endSession(context);
		} else if (code == 3) {
			session.logCustomEvent(context, eventId, label, accumulation);
		}
	}
}
