/*
 * Robolectric tests of the settings tab and the screens it opens, run against the test backend.
 * settings() launches the main screen and opens the settings tab, and each test taps rows there.
 * Each then checks saved preferences, toasts, dialogs, started activities or services, and
 * messages the backend received. Screens started by a tap are built from the recorded intent, so
 * they receive the extras the settings screen put in it.
 */
package cn.lordalio.tuangou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.style.URLSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.lordalio.tuangou.service.PushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class MoreTest extends AppTestBase {

	/**
	 * Every test starts from a fresh launch with the settings tab shown.
	 */
	private static SettingsActivity settings() throws Exception {
		return openTab(launch(), R.id.layout_more);
	}

	@Test
	public void settingsSwitchesVersionCallCityAndAbout() throws Exception {
		SettingsActivity settings = settings();
		CheckBox wifi = (CheckBox) settings.findViewById(R.id.checkbox_wifi);
		wifi.performClick();
		// The default is the opposite of the box's state, so the check passes only if the click
		// wrote the preference.
		assertEquals(wifi.isChecked(), settings.getSharedPreferences("user", 0).getBoolean("wifi_switch", !wifi.isChecked()));
		assertEquals(wifi.isChecked(), cn.lordalio.tuangou.service.MSystem.mCacheWifiSwitch);
		CheckBox push = (CheckBox) settings.findViewById(R.id.checkbox_push);
		push.performClick();
		assertEquals(push.isChecked(), settings.getSharedPreferences("user", 0).getBoolean("push_switch", !push.isChecked()));

		settings.findViewById(R.id.layout_cache).performClick();
		assertNotNull(ShadowToast.getTextOfLatestToast());

		settings.findViewById(R.id.layout_version).performClick();
		// With the seeded version the app has nothing newer and shows the notVersion toast.
		waitFor(() -> settings.getString(R.string.notVersion).equals(ShadowToast.getTextOfLatestToast()));
		backend.seed.put("version", "9.9");
		try {
			settings.findViewById(R.id.layout_version).performClick();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		} finally {
			// Puts the seed back to "1.0" so later tests are not offered an upgrade.
			backend.seed.put("version", "1.0");
		}

		settings.findViewById(R.id.layout_custom_service).performClick();
		assertEquals("tel:400-1234567", shadowOf(settings).getNextStartedActivity().getDataString());
		settings.findViewById(R.id.layout_change_city).performClick();
		// The city picker is told it was opened from settings through the "from" extra.
		assertEquals("setting", shadowOf(settings).getNextStartedActivity().getStringExtra("from"));
		settings.findViewById(R.id.layout_about_us).performClick();
		// The about screen is built from the intent settings recorded, so it sees the same extras.
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		about.findViewById(R.id.phone).performClick();
		assertTrue(shadowOf(about).getNextStartedActivity().getDataString().startsWith("tel:"));
		// Reads the spans over the first 100 characters of the link text; exactly one URLSpan must
		// be there.
		URLSpan[] links = ((android.text.Spanned) ((TextView) about.findViewById(R.id.sina)).getText()).getSpans(0, 100, URLSpan.class);
		assertEquals(1, links.length);

		settings.findViewById(R.id.layout_stow).performClick();
		assertEquals("collections_tab", MainTabActivity.mHost.getCurrentTabTag());
		// Switches back to settings so the next tap's move to the order tab can be seen.
		MainTabActivity.mHost.setCurrentTabByTag("settings_tab");
		settings.findViewById(R.id.layout_cards).performClick();
		assertEquals("order_tab", MainTabActivity.mHost.getCurrentTabTag());
	}

	@Test
	public void feedbackIsSentOrAskedFor() throws Exception {
		SettingsActivity settings = settings();
		settings.findViewById(R.id.layout_propose).performClick();
		ProposeActivity propose = Robolectric.buildActivity(ProposeActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		// Sending with an empty form shows the thank_you_for_the_air_support text instead of
		// sending.
		propose.findViewById(R.id.title_btn_right).performClick();
		assertEquals(propose.getString(R.string.thank_you_for_the_air_support), ShadowToast.getTextOfLatestToast());
		((EditText) propose.findViewById(R.id.propose_content)).setText("希望多些火锅团购");
		((EditText) propose.findViewById(R.id.propose_email)).setText("me@example.com");
		propose.findViewById(R.id.title_btn_right).performClick();
		waitFor(propose::isFinishing);
		// The backend stores the message as "propose:", then the content, a device part, and "::"
		// with the email last.
		assertTrue(backend.received.get(0).startsWith("propose:希望多些火锅团购@Device="));
		assertTrue(backend.received.get(0).endsWith("::me@example.com"));
	}

	@Test
	public void faqAndAppsShowTheirText() throws Exception {
		SettingsActivity settings = settings();
		settings.findViewById(R.id.layout_FAQ).performClick();
		FAQActivity faq = Robolectric.buildActivity(FAQActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		assertEquals(faq.getString(R.string.faq_text), ((TextView) faq.findViewById(R.id.faq_text)).getText().toString());
		settings.findViewById(R.id.layout_apps).performClick();
		AppsActivity apps = Robolectric.buildActivity(AppsActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		assertEquals(apps.getString(R.string.apps_text), ((TextView) apps.findViewById(R.id.apps_text)).getText().toString());
		apps.findViewById(R.id.title_btn_left).performClick();
		assertTrue(apps.isFinishing());
	}

	@Test
	public void pushSwitchStartsTheServiceWhichPostsTheDeal() throws Exception {
		SettingsActivity settings = settings();
		CheckBox push = (CheckBox) settings.findViewById(R.id.checkbox_push);
		// Ensures the last click turns push on: one click if off, or off and then on again, so the
		// recorded start came from switching on.
		if (!push.isChecked()) {
			push.performClick();
		} else {
			push.performClick();
			push.performClick();
		}
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PushService.class.getName(), start.getComponent().getClassName());
		// The service reads the city from the "info" preferences, so it is set before the service
		// runs.
		settings.getSharedPreferences("info", 0).edit().putString("city", "北京").commit();
		Robolectric.buildService(PushService.class, start).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(manager).size() == 1);
		// The deal is posted under notification id 100.
		Notification posted = shadowOf(manager).getNotification(100);
		// The notification's PendingIntent carries the intent that opens the deal.
		Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(PushDetailShopActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("1001", tap.getStringExtra("shopid"));
		// the host lists the service as running, as Android's activity manager would
		android.app.ActivityManager.RunningServiceInfo running = new android.app.ActivityManager.RunningServiceInfo();
		running.service = start.getComponent();
		shadowOf((android.app.ActivityManager) settings.getSystemService(Context.ACTIVITY_SERVICE)).setServices(java.util.Collections.singletonList(running));
		// With the service listed as running, turning push off stops it.
		push.performClick();
		assertEquals(PushService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		// the system restarts the service it had killed, handing it no intent
		Robolectric.buildService(PushService.class).create().get().onStart(null, 2);

		new cn.lordalio.tuangou.service.PushListener().onReceive(settings, new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Default true for push_switch; this fails only when the preference says push is on and
		// the boot receiver started no service.
		assertFalse(settings.getSharedPreferences("user", 0).getBoolean("push_switch", true)
				&& shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() == null);
	}

	@Test
	public void crashReportIsSent() throws Exception {
		launch();
		// Calls the installed default handler directly, as an uncaught crash would.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("boom"));
		waitFor(() -> !backend.received.isEmpty());
		assertTrue(backend.received.get(0).startsWith("phone_log:"));
	}

	@Test
	public void kaixinPageAndContactsDialog() throws Exception {
		SettingsActivity settings = settings();
		KaixinActivity kaixin = Robolectric.buildActivity(KaixinActivity.class).setup().get();
		android.webkit.WebView web = (android.webkit.WebView) kaixin.findViewById(R.id.webview);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("kaixin/authorize"));
		// An authorize callback with an error is handled by the page hook, which returns true.
		assertTrue(kaixin.onPageStart(com.connect.Kaixin.KX_AUTHORIZE_CALLBACK_URL + "?error=access_denied"));

		settings.findViewById(R.id.layout_contact).performClick();
		Intent open = shadowOf(settings).getNextStartedActivity();
		assertEquals(CompareContacts.class.getName(), open.getComponent().getClassName());
		CompareContacts contacts = Robolectric.buildActivity(CompareContacts.class, open).setup().get();
		contacts.findViewById(R.id.btn).performClick();
		// Tapping the button asks first in an alert with this title.
		assertEquals("启用手机通讯录匹配", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
