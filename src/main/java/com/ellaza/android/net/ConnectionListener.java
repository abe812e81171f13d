package com.ellaza.android.net;

import android.content.Context;
import android.content.Intent;

/**
 * Told of each connectivity broadcast that ConnectedReceiver receives.
 */
public interface ConnectionListener {
	void onReceive(Context context, Intent intent);
}
