// Stand-in for the Kaixin sign-in SDK's helpers (a sign-in service that can't be had here).
package com.connect;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;

public class Util {
	/** The query and fragment parameters of a callback address. */
	public static Bundle parseUrl(String url) {
		Bundle values = new Bundle();
		Uri uri = Uri.parse(url.replace('#', url.contains("?") ? '&' : '?'));
		for (String name : uri.getQueryParameterNames()) {
			values.putString(name, uri.getQueryParameter(name));
		}
		return values;
	}

	public static void clearCookies(Context context) {
		CookieManager.getInstance().removeAllCookies(null);
	}
}
