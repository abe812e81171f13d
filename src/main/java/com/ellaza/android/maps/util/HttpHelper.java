package com.ellaza.android.maps.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * The statistics server's requests, sent off the caller's thread; the answer goes to the handler:
 * 1 GET done {context, body}, 2 GET failed, 3 POST done {context, reply, type}, 4 POST failed
 * {context, null, type}. The server's address is the setting "ellaza.stats" (a system property),
 * which points at this machine by default.
 */
public class HttpHelper {
	private static final String SERVER = "https://app1.stats.example/";

	static String address(String url) {
		return url.startsWith(SERVER) ? System.getProperty("ellaza.stats", "http://127.0.0.1:8089/stats/")
				+ url.substring(SERVER.length()) : url;
	}

	public static void sendPost(final Context context, final JSONObject body, final String url, boolean gzip,
			final String type, final Handler callback) {
		new Thread("HttpHelper") {
			public void run() {
				byte[] reply = request(url, body == null ? "{}" : body.toString());
				callback.sendMessage(Message.obtain(callback, reply == null ? 4 : 3, new Object[] { context, reply, type }));
			}
		}.start();
	}

	public static void sendGet(final Context context, final String url, final Handler callback) {
		new Thread("HttpHelper") {
			public void run() {
				byte[] reply = request(url, null);
				callback.sendMessage(Message.obtain(callback, reply == null ? 2 : 1, new Object[] { context, reply }));
			}
		}.start();
	}

	/** The body of a 200 answer, or null. */
	private static byte[] request(String url, String post) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(address(url)).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (post != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(post.getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toByteArray();
		} catch (Exception e) {
			Logger.debug("HttpHelper", "request failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
