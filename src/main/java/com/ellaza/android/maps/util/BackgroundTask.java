package com.ellaza.android.maps.util;

/**
 * Work for a background thread; the subclass does it in doInBackground.
 */
public abstract class BackgroundTask<Params, Progress, Result> {
	public abstract Result doInBackground();
}
