/*
 * Robolectric tests that drive the account screens through their widgets, as a user would, against
 * the backend that AppTestBase starts. They cover registration by phone and SMS code and its
 * errors, login by phone or email, social login, password reset, and logout from settings. Each
 * test first launches the app so that a uid is stored. It then fills EditTexts, clicks buttons and
 * pumps the main looper with waitFor until the screen or the "user" preferences show the result.
 * AppRunner gives every test fresh statics, so MSystem's fields start empty.
 */
package cn.lordalio.tuangou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.lordalio.tuangou.service.MSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppRunner.class)
public class AccountTest extends AppTestBase {

	/**
	 * setText replaces the field's whole content, so a test can retype a field between attempts.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * The error TextView that the register and login screens write their messages to; the tests
	 * compare it with string resources.
	 */
	private static String error(Activity a) {
		return ((TextView) a.findViewById(R.id.error_content)).getText().toString();
	}

	/**
	 * The preferences file where the app keeps uid, isTmp, session, nickname, isSelected and
	 * unread_order.
	 */
	private static SharedPreferences user(Activity a) {
		return a.getSharedPreferences("user", 0);
	}

	private static void visible(Activity a, int id) throws Exception {
		// Pumps the looper until the step view shows, which is how the multi-step screens signal
		// that the server answered.
		waitFor(() -> a.findViewById(id).getVisibility() == View.VISIBLE);
	}

	/**
	 * Runs the first two registration steps. Requesting a code shows step two; typing the code the
	 * backend recorded for that number and submitting it shows step three, where nickname and
	 * passwords go.
	 */
	private static RegisterActivity verifiedPhone(String phone) throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.phone_number, phone);
		register.findViewById(R.id.first_step_next_btn).performClick();
		visible(register, R.id.second_step);
		type(register, R.id.input_code, backend.codes.get(phone));
		register.findViewById(R.id.submit_code).performClick();
		visible(register, R.id.third_step);
		return register;
	}

	@Test
	public void registerByPhoneAndSmsCode() throws Exception {
		MainTabActivity main = launch();
		// The uid stored at launch; registering must keep this uid rather than issue a new one.
		String tmpUid = user(main).getString("uid", "");
		RegisterActivity register = verifiedPhone("13812345678");
		type(register, R.id.nickname, "小明");
		type(register, R.id.register_password1, "abc123");
		type(register, R.id.register_password2, "abc123");
		register.findViewById(R.id.register_btn).performClick();
		// isTmp becomes "0" only once the registration answer is stored, so the checks below are
		// meaningful only after this wait.
		waitFor(() -> "0".equals(user(register).getString("isTmp", "")));
		assertEquals(tmpUid, user(register).getString("uid", ""));
		assertEquals(tmpUid, MSystem.uid);
		assertEquals(user(register).getString("session", ""), MSystem.session);
		assertEquals("小明", MSystem.nickname);
	}

	@Test
	public void registerErrors() throws Exception {
		launch();
		// 13900000001 is an existing account, logged into in later tests, so requesting a code
		// fails and the first step stays visible.
		RegisterActivity taken = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(taken, R.id.phone_number, "13900000001");
		taken.findViewById(R.id.first_step_next_btn).performClick();
		waitFor(() -> !error(taken).isEmpty());
		assertEquals(View.VISIBLE, taken.findViewById(R.id.first_step).getVisibility());

		RegisterActivity wrongCode = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(wrongCode, R.id.phone_number, "13812340000");
		wrongCode.findViewById(R.id.first_step_next_btn).performClick();
		visible(wrongCode, R.id.second_step);
		// Types a code that surely differs from the issued one: 111111 if the issued code is
		// 000000, otherwise 000000.
		type(wrongCode, R.id.input_code, "000000".equals(backend.codes.get("13812340000")) ? "111111" : "000000");
		wrongCode.findViewById(R.id.submit_code).performClick();
		waitFor(() -> wrongCode.getString(R.string.wrong_verify_code).equals(error(wrongCode)));

		RegisterActivity register = verifiedPhone("13812349999");
		type(register, R.id.nickname, "小红");
		// A 3-character password. The error is asserted without waitFor, so the click must set it
		// synchronously, before any request.
		type(register, R.id.register_password1, "abc");
		type(register, R.id.register_password2, "abc");
		register.findViewById(R.id.register_btn).performClick();
		assertEquals(register.getString(R.string.password_does_not_meet_the_rules), error(register));
		type(register, R.id.register_password1, "abc123");
		// Passwords of valid length that differ fail the equality check instead.
		type(register, R.id.register_password2, "abc124");
		register.findViewById(R.id.register_btn).performClick();
		assertEquals(register.getString(R.string.enter_the_password_twice_in_different), error(register));
	}

	@Test
	public void loginWithPhoneOrEmailAndItsErrors() throws Exception {
		launch();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// An empty account field is rejected locally, again with no waiting.
		login.findViewById(R.id.login_btn).performClick();
		assertEquals(login.getString(R.string.account_can_not_be_empty), error(login));
		type(login, R.id.edit_email, "laoke@example.com");
		type(login, R.id.edit_password, "wrong1");
		login.findViewById(R.id.login_btn).performClick();
		waitFor(() -> login.getString(R.string.Password_is_incorrect_please_re_enter).equals(error(login)));
		// Only the account changes while the wrong password stays, so an unknown phone and an
		// unknown email must be reported apart from a wrong password.
		type(login, R.id.edit_email, "13800000009");
		login.findViewById(R.id.login_btn).performClick();
		waitFor(() -> login.getString(R.string.phone_number_does_not_exist).equals(error(login)));
		type(login, R.id.edit_email, "nobody@example.com");
		login.findViewById(R.id.login_btn).performClick();
		waitFor(() -> login.getString(R.string.mailbox_does_not_exist).equals(error(login)));

		type(login, R.id.edit_email, "13900000001");
		type(login, R.id.edit_password, "secret1");
		login.findViewById(R.id.login_btn).performClick();
		// A successful login finishes the activity.
		waitFor(login::isFinishing);
		assertEquals("老客", user(login).getString("nickname", ""));
		assertTrue(user(login).getBoolean("isSelected", false));
		assertEquals(user(login).getString("session", ""), MSystem.session);
		// A login with no orders stores 0; the default -1 would mean the key was never written.
		assertEquals(0, user(login).getInt("unread_order", -1));
		// Places an order for the logged-in user through MSystem directly, then logs in again, so
		// the count stored at login rises to 1.
		MSystem.first_alipay(MSystem.uid, MSystem.session, "1002", "1", "13900000001", "", "", "", "0");
		login("13900000001", "secret1");
		assertEquals(1, user(login).getInt("unread_order", -1));
	}

	@Test
	public void socialLoginThroughTheSignInService() throws Exception {
		// These properties give the social sign-in a token, secret and nickname; the QQ login
		// below expects that nickname to be stored.
		System.setProperty("umeng.token", "tok-1");
		System.setProperty("umeng.secret", "sec-1");
		System.setProperty("umeng.nickname", "微博用户");
		try {
			launch();
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			login.findViewById(R.id.sina).performClick();
			waitFor(login::isFinishing);
			// The backend request must name the provider as source=sina.
			assertTrue(backend.requestsSeen().contains("source=sina"));
			assertEquals("0", user(login).getString("isTmp", ""));
			assertFalse(MSystem.isLoginDummy(login));

			LoginActivity qq = Robolectric.buildActivity(LoginActivity.class).setup().get();
			qq.findViewById(R.id.qq).performClick();
			waitFor(qq::isFinishing);
			assertEquals("微博用户", user(qq).getString("nickname", ""));
			assertEquals("微博用户", MSystem.nickname);
		} finally {
			System.clearProperty("umeng.token");
		}
	}

	@Test
	public void forgottenPasswordByPhoneThenLogin() throws Exception {
		launch();
		ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
		type(forget, R.id.phone_number, "13900000001");
		forget.findViewById(R.id.first_step_next_btn).performClick();
		visible(forget, R.id.second_step);
		type(forget, R.id.input_code, backend.codes.get("13900000001"));
		forget.findViewById(R.id.submit_code).performClick();
		visible(forget, R.id.third_step);
		type(forget, R.id.register_password1, "newpass1");
		type(forget, R.id.register_password2, "newpass1");
		forget.findViewById(R.id.register_btn).performClick();
		// Waits until the backend has seen a resetpwd request, which shows that the third step was
		// submitted.
		waitFor(() -> backend.requestsSeen().contains("resetpwd"));

		ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
		reset.findViewById(R.id.resend).performClick();
		// Waits until backend.codes holds a code for the number, which the resend provides.
		waitFor(() -> backend.codes.containsKey("13900000001"));
		type(reset, R.id.check_num, backend.codes.get("13900000001"));
		type(reset, R.id.password1, "newpass2");
		type(reset, R.id.password2, "newpass2");
		reset.findViewById(R.id.btn_ok).performClick();
		// The code leaving backend.codes marks that the reset using it was accepted.
		waitFor(() -> !backend.codes.containsKey("13900000001"));

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.edit_email, "13900000001");
		type(login, R.id.edit_password, "newpass2");
		// Logging in with the second new password shows that the last reset is the one in force.
		login.findViewById(R.id.login_btn).performClick();
		waitFor(login::isFinishing);
	}

	@Test
	public void settingsOpensLoginAndLogsOut() throws Exception {
		MainTabActivity main = launch();
		// The same steps as openTab (setMoving, a second of idling, the menu click, then 1.5 s
		// more), except that it idles instead of settling.
		MainTabActivity.setMoving();
		idle(1000);
		main.findViewById(R.id.layout_more).performClick();
		idle(1500);
		SettingsActivity settings = currentTab(main);
		settings.findViewById(R.id.layout_user_info).performClick();
		// While logged out, tapping the user entry must start LoginActivity; Robolectric records
		// the intent instead of starting it, so the login screen is built separately below.
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.edit_email, "laoke@example.com");
		type(login, R.id.edit_password, "secret1");
		login.findViewById(R.id.login_btn).performClick();
		waitFor(login::isFinishing);
		// Pausing, stopping and resuming the tabs makes the settings screen refresh after login,
		// so its right title button shows the logout label 退出.
		main.getLocalActivityManager().dispatchPause(false);
		main.getLocalActivityManager().dispatchStop();
		main.getLocalActivityManager().dispatchResume();
		TextView logout = (TextView) settings.findViewById(R.id.title_btn_right);
		waitFor(() -> logout.getText().toString().equals("退出"));
		logout.performClick();
		// Logout must take effect at once, since nothing waits after the click.
		assertFalse(MSystem.isLogin(settings, 0));
	}
}
