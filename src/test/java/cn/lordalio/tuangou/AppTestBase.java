package cn.lordalio.tuangou;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import backend.Backend;

/** Starts the backend stand-in once, points the app at it, and starts the app as Android does. */
public abstract class AppTestBase {
	protected static Backend backend;

	@BeforeClass
	public static void startBackend() throws Exception {
		if (backend == null) {
			backend = Backend.start(0);
		}
		System.setProperty("tuangou.api", "http://127.0.0.1:" + backend.port() + "/");
	}

	@org.junit.AfterClass
	public static void stopBackend() {
		if (backend != null) {
			backend.stop();
			backend = null;
		}
	}

	/**
	 * Runs the main looper until the condition holds. Like a device's screen, it draws only once
	 * the app's workers have their answers, not while they fill the lists they share with it.
	 */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		waitFor(15000, condition);
	}

	protected static void waitFor(long millis, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			settle(50);
		}
	}

	/** Runs the main looper for the given time in steps, each once the workers' answers are in. */
	protected static void settle(long millis) throws InterruptedException {
		for (long done = 0; done < millis; done += 50) {
			idle(50);
			backend.quiet(150);
		}
	}

	protected static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The launcher's start: the splash, then the main screen it opens. */
	protected static MainTabActivity launch() throws Exception {
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitFor(() -> !welcome.getSharedPreferences("user", 0).getString("uid", "").isEmpty());
		idle(2400);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		return Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
	}

	/** Logs in with the login screen, as a user does. */
	protected static void login(String name, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((android.widget.EditText) login.findViewById(R.id.edit_email)).setText(name);
		((android.widget.EditText) login.findViewById(R.id.edit_password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		waitFor(login::isFinishing);
	}

	/** Opens a tab through the side menu, as a user does. */
	protected static <T> T openTab(MainTabActivity main, int menuEntry) {
		MainTabActivity.setMoving();
		idle(1000);
		main.findViewById(menuEntry).performClick();
		try {
			settle(1500);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		return currentTab(main);
	}

	/** The activity of the tab that shows. */
	@SuppressWarnings("unchecked")
	protected static <T> T currentTab(MainTabActivity main) {
		return (T) main.getLocalActivityManager().getCurrentActivity();
	}

	/** Scrolls a list to its end as a user does, unless its next page has come meanwhile. */
	protected static void scrollToEnd(ListView list, Callable<Boolean> done) throws Exception {
		settle(500);
		backend.quiet(150);
		idle(50);
		if (!done.call()) {
			list.setSelection(list.getCount() - 1);
			list.layout(0, 0, 320, 470);
		}
	}

	/** The page that shows of a screen whose pager cycles through its views mListViews. */
	protected static View page(android.app.Activity screen, int pagerId) {
		java.util.List<View> pages = org.robolectric.util.ReflectionHelpers.getField(screen, "mListViews");
		return pages.get(((android.support.v4.view.ViewPager) screen.findViewById(pagerId)).getCurrentItem() % pages.size());
	}

	/** Taps a list row as a user does. */
	protected static void tapRow(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
	}
}
