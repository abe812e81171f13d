/*
 * Keeps one process-wide object that asks the connectivity service for the mobile "wap" network
 * feature and relays connectivity broadcasts to a single listener. startUsingNetworkFeature
 * registers the broadcast receiver on first use, releases any feature already held and requests it
 * again. stopUsingNetworkFeature releases it only while it is marked as held. destroy unregisters
 * the receiver and then releases the feature. The two flags keep repeated calls from registering
 * twice or releasing a feature that was not requested.
 */
package com.ellaza.android.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

public class ConnectedReceiver {
	private Context context;
	private BroadcastReceiver receiver;
	private IntentFilter intentFilter;
	private ConnectivityManager connectivityManager;
	private boolean featureStarted = false;
	private boolean receiverRegistered = false;

	private static ConnectedReceiver instance;
	private ConnectionListener connectionListener;

	private ConnectedReceiver(Context context) {
		this.context = context;
		connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * The first context passed is kept for the process; contexts passed on later calls are
	 * ignored.
	 */
	public static ConnectedReceiver getInstance(Context context) {
		if (instance == null) {
			instance = new ConnectedReceiver(context);
		}
		return instance;
	}

	public void setConnectionListener(ConnectionListener connectionListener) {
		this.connectionListener = null;
		this.connectionListener = connectionListener;
	}

	public boolean isStartFeature() {
		return featureStarted;
	}

	public ConnectivityManager getConnectivityManager() {
		return connectivityManager;
	}

	public void startUsingNetworkFeature() {
		if (!receiverRegistered) {
			receiverRegistered = true;
			registerReceiver();
		}

		// Releasing first means the request is issued again even when the feature is already
		// marked as started.
		stopUsingNetworkFeature();

		featureStarted = true;
		connectivityManager.startUsingNetworkFeature(
				ConnectivityManager.TYPE_MOBILE, "wap");
	}

	public void stopUsingNetworkFeature() {
		if (featureStarted) {
			featureStarted = false;
			connectivityManager.stopUsingNetworkFeature(
					ConnectivityManager.TYPE_MOBILE, "wap");
		}
	}

	private void registerReceiver() {
		if (context != null) {
			intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			receiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// The listener is read when each broadcast arrives, so replacing it takes
					// effect without registering again.
					if (connectionListener != null) {
						connectionListener.onReceive(context, intent);
					}
				}
			};
			context.registerReceiver(receiver, intentFilter);
		}
	}

	/**
	 * A failure to unregister is logged and does not prevent the feature from being stopped. A
	 * later start registers the receiver again.
	 */
	public void destroy() {
		if (receiverRegistered) {
			receiverRegistered = false;
			try {
				if (context != null) {
					context.unregisterReceiver(receiver);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		stopUsingNetworkFeature();
	}
}
