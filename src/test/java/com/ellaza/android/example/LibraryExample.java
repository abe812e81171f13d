/*
 * Runs each job of the bundled library once against a freshly started backend and prints what
 * comes back: Base64, the disk cache, two cached GETs, a fetch to a string, and the statistics
 * calls with the online config. Nothing is asserted; the output is read by eye.
 */
package com.ellaza.android.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import backend.Backend;

import com.ellaza.android.maps.util.Base64Encoder;
import com.ellaza.android.maps.util.DiskCache;
import com.ellaza.android.maps.util.HttpTask;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NetHttpHandler;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.statistics.MapbarStatistic;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The library's example: its jobs against the backend stand-in, each printed. Not a test
 * (surefire's default run leaves it out); README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {
	@Test
	public void run() throws Exception {
		// Port 0 takes a free port; start also sets the tuangou.api property read on the next
		// line.
		Backend backend = Backend.start(0);
		String api = System.getProperty("tuangou.api");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		System.out.println("Base64 of \"hello\": " + Base64Encoder.encodeWithCharset("hello".getBytes(), "US-ASCII").trim());

		DiskCache cache = DiskCache.getInstance(new File(activity.getCacheDir(), "example"));
		cache.put("greeting", "你好");
		System.out.println("cache: " + cache.get("greeting"));

		// The same GET twice with a one-hour cache, so the second answer can come from the cache
		// rather than the server.
		for (int i = 1; i <= 2; i++) {
			final int call = i;
			HttpHandler get = new NetHttpHandler(activity);
			get.setRequest(api + "hot_city?v=1.0", HttpHandler.HttpRequestType.GET);
			get.setCache(HttpHandler.CacheType.ONE_HOUR);
			get.setHttpHandlerListener((code, message, data) -> System.out.println("GET #" + call + ": " + code + " " + message));
			get.doInBackground();
		}

		HttpTask task = new HttpTask(activity, 3, 1, false);
		task.setUrl(api + "hot_keyword?v=1.0");
		task.setCallback(result -> System.out.println("HttpTask: " + result));
		task.doInBackground();

		MapbarStatistic.setDefaultReportPolicy(activity, 1);
		MapbarExternal.onResume(activity);
		MapbarExternal.onEvent(activity, "buy", "example", 1);
		MapbarExternal.reportError(activity, "example error");
		MapbarExternal.onPause(activity);
		MapbarExternal.updateOnlineConfig(activity);
		// Real sleeps let the library's worker threads reach the backend while idling the looper
		// runs what they post back; 30 rounds give about 3 s.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		System.out.println("online config share_text: " + MapbarExternal.getConfigParams(activity, "share_text"));
		System.out.println("reports the statistics server kept: " + backend.reports);
		backend.stop();
	}
}
