/*
 * Checks start-up: the splash screen registers the device with the backend, stores a temporary
 * user and the category list, then after 2.4 s hands over to the main tabs, or shows a toast when
 * no network is up. The splash delay is passed by advancing the main looper's clock, not by
 * sleeping. The last test runs the application's log reader on a finite stream.
 */
package cn.lordalio.tuangou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class WelcomeActivityTest extends AppTestBase {

	@Test
	public void splashOpensMainScreenWithTemporaryUser() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		final SharedPreferences user = welcome.getSharedPreferences("user", Context.MODE_PRIVATE);
		// The backend's open request makes a temporary user for an unknown device, so uid arrives
		// asynchronously and is_tmp is 1.
		waitFor(() -> !user.getString("uid", "").isEmpty());
		assertEquals("1", user.getString("is_tmp", ""));
		assertFalse(user.getString("lookoodeviceID", "").isEmpty());
		assertNotNull(welcome.openFileInput("category.txt"));

		// Advances the looper's clock by 2400 ms so the splash's delayed start of the next screen
		// runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());

		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		// mHost is static, so the current tab is read through the class once the main screen is
		// built.
		assertEquals("Shoppings_tab", MainTabActivity.mHost.getCurrentTabTag());
		assertNotNull(main.findViewById(R.id.layout_all));
	}

	@Test
	public void noNetworkShowsToast() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both network types are marked disconnected so the app sees no connection at all.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
		assertEquals("没有连接到网络，请检查网络连接状态", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wifiOnlyDeviceReachesTheMainScreen() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile info is removed entirely, so the connection check has to cope with a null entry
		// and rely on Wi-Fi alone.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
		assertEquals(MainTabActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logReaderEndsWithItsStream() throws Exception {
		MApplication app = (MApplication) RuntimeEnvironment.getApplication();
		Thread reader = app.new LogOutputThread(new java.io.ByteArrayInputStream("a line\n".getBytes()));
		reader.start();
		// The reader should end with its stream; joining for at most 2 s keeps a stuck reader from
		// hanging the run, and isAlive then reports it.
		reader.join(2000);
		assertFalse(reader.isAlive());
		assertTrue(MApplication.mLog.toString().contains("a line"));
	}
}
