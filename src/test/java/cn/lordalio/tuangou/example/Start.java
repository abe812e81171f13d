package cn.lordalio.tuangou.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import cn.lordalio.tuangou.MainTabActivity;
import cn.lordalio.tuangou.WelcomeActivity;

/**
 * The start: does the host's part and no more. It runs the backend stand-in, launches
 * WelcomeActivity, lets the 2.4 s splash pass, and prints what the main screen shows.
 * Not a test (surefire's default run leaves it out); README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Backend backend = Backend.start(Integer.getInteger("backend.port", 8089));
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		for (int i = 0; i < 60 && welcome.getSharedPreferences("user", 0).getString("uid", "").isEmpty(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		for (int i = 0; i < 40; i++) {
			backend.quiet(150);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		System.out.println("== " + main.getClass().getSimpleName() + ", tab " + MainTabActivity.mHost.getCurrentTabTag());
		print(main.getWindow().getDecorView(), "");
		backend.stop();
	}

	private static void print(View v, String indent) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + " ");
			}
		}
	}
}
