// Stand-in for the Umeng SNS sign-in service (Sina, QQ, Renren), which can't be had here. An
// OAuth sign-in answers its callback at once with the token, secret and nickname of the settings
// "umeng.token", "umeng.secret" and "umeng.nickname" (system properties); writeOffAccount forgets
// the sign-in.
package com.umeng.api.sns;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.api.exp.UMSNSException;

import java.util.EnumSet;

import org.json.JSONException;
import org.json.JSONObject;

public class UMSnsService {
	public enum SHARE_TO { SINA, TENC, RENR }

	public interface OauthCallbackListener {
		void onError(UMSNSException exception, SHARE_TO shareTo);

		void onComplete(Bundle values, SHARE_TO shareTo);
	}

	private static final EnumSet<SHARE_TO> signedIn = EnumSet.noneOf(SHARE_TO.class);

	private static void oauth(final SHARE_TO to, final OauthCallbackListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				String token = System.getProperty("umeng.token", "");
				if (token.length() == 0) {
					listener.onError(new UMSNSException("no account"), to);
					return;
				}
				synchronized (signedIn) {
					signedIn.add(to);
				}
				Bundle values = new Bundle();
				values.putString("access_token", token);
				listener.onComplete(values, to);
			}
		});
	}

	public static void oauthSina(Context context, OauthCallbackListener listener) {
		oauth(SHARE_TO.SINA, listener);
	}

	public static void oauthTenc(Context context, OauthCallbackListener listener) {
		oauth(SHARE_TO.TENC, listener);
	}

	public static void oauthRenr(Context context, OauthCallbackListener listener) {
		oauth(SHARE_TO.RENR, listener);
	}

	public static JSONObject getAccessToken(Context context, SHARE_TO to) {
		JSONObject json = new JSONObject();
		synchronized (signedIn) {
			if (!signedIn.contains(to)) {
				return json;
			}
		}
		try {
			json.put("key", System.getProperty("umeng.token", ""));
			json.put("secret", System.getProperty("umeng.secret", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static String getUserNickname(Context context, SHARE_TO to) throws UMSNSException {
		synchronized (signedIn) {
			if (!signedIn.contains(to)) {
				throw new UMSNSException("not signed in");
			}
		}
		return System.getProperty("umeng.nickname", "");
	}

	public static void writeOffAccount(Context context, SHARE_TO to) {
		synchronized (signedIn) {
			signedIn.remove(to);
		}
	}
}
