// Stand-in for the Kaixin sign-in SDK (a sign-in service that can't be had here). Its sign-in page
// is served by the backend stand-in; the callback address is that page's own "callback" path.
package com.connect;

import cn.lordalio.tuangou.domain.API;

public class Kaixin {
	public static final String KX_AUTHORIZE_CALLBACK_URL = API.base() + "kaixin/callback";
	public static String url = API.base() + "kaixin/authorize?redirect_uri=" + KX_AUTHORIZE_CALLBACK_URL;

	private static String accessToken;
	private static String refreshToken;
	private static long accessExpires;

	public static void setAccessToken(String token) {
		accessToken = token;
	}

	public static void setRefreshToken(String token) {
		refreshToken = token;
	}

	public static void setAccessExpires(long expires) {
		accessExpires = expires;
	}

}
