/*
 * Exercises the bundled library against the backend under the app's runner: HTTP handlers with
 * caching, a retried POST, a fetch task, the disk cache, Base64, connectivity broadcasts, the
 * statistics reporter with its online config, and the map page's script bridge. Server-side
 * effects are read back from the backend's request log, its received feedback and its stored
 * statistics reports. Work that finishes on other threads is awaited with waitFor before
 * asserting.
 */
package com.ellaza.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import cn.lordalio.tuangou.AppRunner;
import cn.lordalio.tuangou.AppTestBase;

import com.ellaza.android.maps.util.Base64Encoder;
import com.ellaza.android.maps.util.DiskCache;
import com.ellaza.android.maps.util.HttpTask;
import com.ellaza.android.net.ConnectedReceiver;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NetHttpHandler;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.statistics.MapbarStatistic;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppRunner.class)
public class LibraryTest extends AppTestBase {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Prefixes the API root that Backend.start puts in the tuangou.api property.
	 */
	private static String api(String path) {
		return System.getProperty("tuangou.api") + path;
	}

	private static int count(String path) {
		// Counts matches of path in the log's toString: "[hot_keyword?v=1.0]" splits into two
		// pieces, so one request; the closing bracket keeps split from dropping a trailing match.
		// The path is used as a regular expression.
		return backend.requestsSeen().split(path).length - 1;
	}

	@Test
	public void httpGetAndPostWithTheTimeBucketedCacheAndConnectivityCallback() throws Exception {
		final List<String> answers = new ArrayList<String>();
		HttpHandler.HttpHandlerListener listener = (code, message, data) -> answers.add(code + ":" + message + ":" + new String(data));
		// The same GET twice with a one-hour cache: only the first may reach the server.
		for (int i = 0; i < 2; i++) {
			HttpHandler get = new NetHttpHandler(context);
			get.setRequest(api("hot_keyword?v=1.0"), HttpHandler.HttpRequestType.GET);
			get.setCache(HttpHandler.CacheType.ONE_HOUR);
			get.setHttpHandlerListener(listener);
			get.doInBackground();
		}
		assertEquals(1, count("hot_keyword"));
		assertTrue(answers.get(0).startsWith("200:") && answers.get(0).contains("火锅"));
		// The cached answer keeps the body but reports the message Http catch 200 OK.;
		// indexOf(":{") finds where the JSON body starts in the first answer.
		assertEquals("200:Http catch 200 OK.:" + answers.get(0).substring(answers.get(0).indexOf(":{") + 1), answers.get(1));

		HttpHandler post = new NetHttpHandler(context);
		post.setRequest(api("propose"), HttpHandler.HttpRequestType.POST);
		post.addPostParameter("content", "library");
		post.setHttpHandlerListener(listener);
		post.doInBackground();
		// The backend merges the form body into its parameters and logs feedback as path:content.
		assertEquals("propose:library", backend.received.get(0));

		final List<Intent> heard = new ArrayList<Intent>();
		ConnectedReceiver receiver = ConnectedReceiver.getInstance(context);
		receiver.setConnectionListener((c, intent) -> heard.add(intent));
		// After registering, each CONNECTIVITY_ACTION broadcast should reach the listener once the
		// looper is idled.
		receiver.startUsingNetworkFeature();
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(10);
		assertEquals(1, heard.size());
		receiver.destroy();
		receiver.startUsingNetworkFeature(); // started again, it hears again
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(10);
		assertEquals(2, heard.size());
		receiver.destroy();
	}

	@Test
	public void failedPostIsSentOnceMoreWithItsForm() throws Exception {
		// Synchronized because the server's handler thread appends while the test thread reads.
		final List<String> bodies = java.util.Collections.synchronizedList(new ArrayList<String>());
		com.sun.net.httpserver.HttpServer flaky = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		flaky.createContext("/", exchange -> {
			bodies.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			// Each later attempt gets 200; the declared length 2 matches the body written next.
			exchange.sendResponseHeaders(bodies.size() == 1 ? 500 : 200, 2); // the first attempt fails
			exchange.getResponseBody().write("ok".getBytes());
			exchange.close();
		});
		flaky.start();
		try {
			final List<Integer> codes = java.util.Collections.synchronizedList(new ArrayList<Integer>());
			HttpHandler post = new NetHttpHandler(context);
			post.setRequest("http://127.0.0.1:" + flaky.getAddress().getPort() + "/propose?v=1.0", HttpHandler.HttpRequestType.POST);
			post.addPostParameter("content", "again");
			post.setHttpHandlerListener((code, message, data) -> codes.add(code));
			post.doInBackground();
			// Only one code reaches the listener: the failed attempt is not reported, the retry's
			// 200 is.
			waitFor(() -> codes.size() == 1);
			assertEquals(200, (int) codes.get(0));
			// The second body the server saw must equal the first, so the retry resends its form.
			assertEquals("content=again", bodies.get(1));
		} finally {
			flaky.stop(0);
		}
	}

	@Test
	public void fetchToAString() throws Exception {
		// A one-element array lets the lambda store the callback's result.
		final Object[] result = new Object[1];
		HttpTask task = new HttpTask(context, 3, 1, false);
		task.setUrl(api("hot_city?v=1.0"));
		task.setCallback(r -> result[0] = r);
		task.doInBackground();
		assertTrue(((String) result[0]).contains("上海"));
	}

	@Test
	public void cacheInMemoryAndOnDisk() throws Exception {
		File dir = new File(context.getCacheDir(), "test");
		dir.mkdirs();
		DiskCache cache = DiskCache.getInstance(dir);
		cache.put("k", "value");
		assertEquals("value", cache.get("k"));
		// Forty more entries; k must still be readable after them, from memory or disk.
		for (int i = 0; i < 40; i++) {
			cache.put("other" + i, i);
		}
		assertEquals("value", cache.get("k"));
		// Expects at least one file per key: the 41 keys put here.
		assertTrue(dir.list().length >= 41);
	}

	@Test
	public void base64() throws Exception {
		assertEquals("aGVsbG8=", Base64Encoder.encodeWithCharset("hello".getBytes(), "US-ASCII").trim());
		// 45 zero bytes give exactly 60 Base64 characters (15 groups of 3 bytes, 4 characters
		// each); the spaced form adds one trailing space, 61 in all.
		String spaced = Base64Encoder.encodeSpaced(new byte[45]);
		assertEquals(61, spaced.length());
		assertTrue(spaced.endsWith(" "));
	}

	private static List<JSONObject> reports(String type) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		// Copied first because the server thread may add reports during the loop; a report's
		// entries sit under body when present, else at top level.
		for (JSONObject report : new ArrayList<JSONObject>(backend.reports)) {
			JSONObject body = report.has("body") ? report.getJSONObject("body") : report;
			if (body.has(type)) {
				for (int i = 0; i < body.getJSONArray(type).length(); i++) {
					found.add(body.getJSONArray(type).getJSONObject(i));
				}
			}
		}
		return found;
	}

	@Test
	public void statisticsSessionEventsErrorsPoliciesFlushAndOnlineConfig() throws Exception {
		// a Wi-Fi-only device, which has no mobile network at all
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		org.robolectric.Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		org.robolectric.Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Policy 4 holds events in the tracker's cache; the empty reports check shows nothing is
		// sent until onEnd flushes it.
		MapbarStatistic.setDefaultReportPolicy(activity, 4);
		MapbarExternal.onResume(activity);
		waitFor(() -> com.ellaza.android.maps.util.TrackerBase.getSessionPreferences(activity).getString("sid", null) != null);
		MapbarExternal.onEvent(activity, "buy", "deal", 2);
		waitFor(() -> com.ellaza.android.maps.util.TrackerBase.getCache(activity) != null
				&& com.ellaza.android.maps.util.TrackerBase.getCache(activity).has("event"));
		assertTrue(backend.reports.isEmpty());
		MapbarExternal.onEnd(activity);
		waitFor(() -> reports("event").size() == 1);
		assertEquals("buy", reports("event").get(0).getString("eid"));

		// From here reports are expected without an explicit flush.
		MapbarStatistic.setDefaultReportPolicy(activity, 1);
		Thread.sleep(20);
		MapbarExternal.onPause(activity);
		android.content.SharedPreferences session = com.ellaza.android.maps.util.TrackerBase.getSessionPreferences(activity);
		waitFor(() -> session.getLong("end_millis", -1) != -1);
		// the user comes back 31 s later: a new session, and the last one's report
		session.edit().putLong("end_millis", session.getLong("end_millis", 0) - 31000).commit();
		// With end_millis moved back 31 s, resuming starts a new session and sends the old one's
		// terminate report, listing the activities seen.
		MapbarExternal.onResume(activity);
		waitFor(() -> reports("terminate").size() == 1);
		assertTrue(reports("terminate").get(0).getString("atvs").contains(Activity.class.getName()));
		MapbarExternal.reportError(activity, "something broke");
		waitFor(() -> reports("error").size() == 1);
		assertEquals("something broke", reports("error").get(0).getString("ct"));

		MapbarExternal.updateOnlineConfig(activity);
		// The backend serves stats_config on the config path without /user/, which is where
		// share_text comes from.
		waitFor(() -> "团购真划算".equals(MapbarExternal.getConfigParams(activity, "share_text")));
		assertEquals(1, MapbarStatistic.getNetStrate(activity));
		// A request to the per-user config path is expected too; the backend logs it like any
		// other request.
		waitFor(() -> backend.requestsSeen().contains("stats/protocal/config/app/2000/user/"));
	}

	@Test
	public void mapPageBridgeOnTheMapView() throws Exception {
		MapView view = new MapView(context, null);
		MapbarJavascript bridge = new MapbarJavascript(view);
		// Parsing type=1 makes the bridge set the view's position type, then ask it to send the
		// position, in that order.
		bridge.position("type=1");
		assertEquals("[positionType:1, sendPosition]", view.calls.toString());
		assertNotNull(new JSONObject(bridge.pageOptions()));
		Map<String, Object> route = new HashMap<String, Object>();
		route.put("command", "route");
		route.put("policy", "1");
		// A route command given to the view becomes readable through the bridge as JSON.
		view.command(route);
		assertEquals("1", new JSONObject(bridge.getCommandData("route")).getString("policy"));
		bridge.startSensor("sensorType=1&interval=500");
		assertTrue(view.calls.contains("startSensor:1,500"));
		bridge.stopAllSensor();
		assertTrue(view.calls.contains("stopAllSensor"));
		// getURLMap splits a query string into its parameters.
		assertEquals("2", bridge.getURLMap("a=1&b=2").get("b"));
	}
}
