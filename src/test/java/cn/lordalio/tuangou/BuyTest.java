/*
 * Drives the buying path end to end in Robolectric: a deal screen's buy button opens the order
 * form, the form's next button opens the confirmation screen, and the chosen payment channel's
 * answer is checked on screen and in the order the backend recorded. The helpers chain in that
 * order: orderForm or form, then next, then a built ConfirmOrderActivity. Each test therefore
 * starts from a deal loaded from the server rather than from a hand-made intent. Outcomes are read
 * back through lastOrder, which looks into the backend's private order map for the newest order of
 * the logged-in user. The one test that changes the static Alipay answer restores it in a finally
 * block.
 */
package cn.lordalio.tuangou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;
import cn.lordalio.tuangou.domain.Shop;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class BuyTest extends AppTestBase {

	/** The deal's screen, and its buy button's order form. */
	private static OrderApprobateActivity orderForm(String dealId) throws Exception {
		// Passes coupon type 0, the card type that the coupon test reads back on the confirmation
		// once its coupon is dropped.
		return orderForm(dealId, 0);
	}

	/** The order form opened with a coupon type, as a caller that has one hands it in. */
	private static OrderApprobateActivity orderForm(String dealId, int couponType) throws Exception {
		// launch comes first so the app's main screen and login state exist before a deal screen
		// is built; form alone skips it for a second purchase within the same test.
		launch();
		return form(dealId, couponType);
	}

	private static OrderApprobateActivity form(String dealId, int couponType) throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), PushDetailShopActivity.class).putExtra("shopid", dealId);
		PushDetailShopActivity deal = Robolectric.buildActivity(PushDetailShopActivity.class, open).setup().get();
		// The click waits until the buy button is enabled and the title text is non-empty, which
		// is when the deal sent by the server is on screen.
		waitFor(() -> deal.findViewById(R.id.buy).isEnabled() && !((TextView) deal.findViewById(R.id.info)).getText().toString().isEmpty());
		deal.findViewById(R.id.buy).performClick();
		// The coupon type is put onto the order form's intent here, replacing any "type" extra the
		// detail screen set.
		Intent buy = shadowOf(deal).getNextStartedActivity().putExtra("type", couponType);
		return Robolectric.buildActivity(OrderApprobateActivity.class, buy).setup().get();
	}

	private static ConfirmOrderActivity confirm(String dealId) throws Exception {
		OrderApprobateActivity form = orderForm(dealId);
		// Built from the form's own outgoing intent, so the confirmation gets exactly the extras
		// the form put there.
		return Robolectric.buildActivity(ConfirmOrderActivity.class, next(form)).setup().get();
	}

	/** The confirmation screen that the form's next button opens. */
	private static Intent next(OrderApprobateActivity form) {
		((EditText) form.findViewById(R.id.order_mobile)).setText("13812345678");
		// A valid 11-digit mobile is entered first; with an empty or short number the form toasts
		// an error instead, as orderFormQuantityTotalAndPhone checks.
		form.findViewById(R.id.button_next).performClick();
		return shadowOf(form).getNextStartedActivity();
	}

	/**
	 * Needs at least one order by this user. A missing uid key gives an empty string, and a uid
	 * with no list makes get return null, so the next line throws. The last entry is taken as the
	 * order just placed.
	 */
	private static JSONObject lastOrder(Activity a) throws Exception {
		String uid = a.getSharedPreferences("user", 0).getString("uid", "");
		java.util.List<JSONObject> list = backendOrders(uid);
		return list.get(list.size() - 1);
	}

	private static java.util.List<JSONObject> backendOrders(String uid) throws Exception {
		// The orders field is looked up by name, so renaming it in the backend makes
		// getDeclaredField throw NoSuchFieldException.
		java.lang.reflect.Field f = backend.getClass().getDeclaredField("orders");
		f.setAccessible(true);
		// Unchecked cast: the map is keyed by uid, and each value is that user's list of orders.
		return ((java.util.Map<String, java.util.List<JSONObject>>) f.get(backend)).get(uid);
	}

	/**
	 * One press of plus gives quantity 2 and a total of ￥316 for deal 1002, and minus returns to
	 * 1. The phone is then tried empty, with five digits and as a valid mobile number. Only the
	 * last one starts ConfirmOrderActivity, with the same deal as its shop extra.
	 */
	@Test
	public void orderFormQuantityTotalAndPhone() throws Exception {
		OrderApprobateActivity form = orderForm("1002");
		form.findViewById(R.id.button_adding).performClick();
		assertEquals("2", ((TextView) form.findViewById(R.id.order_size)).getText().toString());
		assertEquals("￥316", ((TextView) form.findViewById(R.id.textview_product_total_price)).getText().toString());
		form.findViewById(R.id.button_minus).performClick();
		assertEquals("1", ((TextView) form.findViewById(R.id.order_size)).getText().toString());
		form.findViewById(R.id.button_next).performClick();
		assertEquals(form.getString(R.string.error_phonenum_null), ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.order_mobile)).setText("12345");
		form.findViewById(R.id.button_next).performClick();
		assertEquals(form.getString(R.string.error_phonenum_format), ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.order_mobile)).setText("13812345678");
		form.findViewById(R.id.button_next).performClick();
		Intent next = shadowOf(form).getNextStartedActivity();
		assertEquals(ConfirmOrderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1002", ((Shop) next.getSerializableExtra("shop")).getId());
	}

	/**
	 * Trace with deal 1005 at 29 yuan and a coupon taking 10 off from 30. At open, 29 is below 30,
	 * so the minimum dialog shows. Plus makes 58, which qualifies, and 58 minus 10 gives ￥48.0.
	 * Minus brings it back to 29, so the dialog returns, and its neutral button drops the coupon.
	 * The confirmation then receives total 29.0 and card type 0.
	 */
	@Test
	public void couponBelowItsMinimumFallsBackToFullPrice() throws Exception {
		OrderApprobateActivity form = orderForm("1005", 3); // 29 yuan; the coupon takes 10 off from 30
		AlertDialog atOpen = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("订单金额超过30元才可以使用", shadowOf(atOpen).getMessage().toString());
		// Dismissed so that the form's buttons are pressed with no dialog in front of them.
		atOpen.cancel();
		form.findViewById(R.id.button_adding).performClick();
		assertEquals("￥48.0", ((TextView) form.findViewById(R.id.textview_product_total_price)).getText().toString());
		form.findViewById(R.id.button_minus).performClick();
		AlertDialog below = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(below.isShowing());
		below.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// Gives the neutral button's effect time to land before the phone is entered and next is
		// pressed.
		idle(100);
		Intent next = next(form);
		assertEquals("29.0", next.getStringExtra("mTotalprice"));
		assertEquals(0, next.getIntExtra("mCardType", -1));
	}

	/**
	 * Relies on the Alipay answer left at its default 6001. The app treats that answer as unpaid:
	 * a toast says payment is unfinished and the order keeps pay_status 0.
	 */
	@Test
	public void alipayAnswersUnpaidAndTheOrderStaysUnpaid() throws Exception {
		ConfirmOrderActivity confirm = confirm("1002");
		confirm.findViewById(R.id.layout_alipay).performClick();
		confirm.findViewById(R.id.button_pay).performClick();
		waitFor(() -> "支付未完成，订单尚未付款".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", lastOrder(confirm).getString("pay_status"));
	}

	@Test
	public void alipayPaidCompletesTheOrder() throws Exception {
		// The answer is static and shared by every test in the JVM, hence the finally that puts
		// back 6001, which the unpaid test depends on.
		com.alipay.PayService.answer = "9000";
		try {
			ConfirmOrderActivity confirm = confirm("1002");
			confirm.findViewById(R.id.layout_alipay).performClick();
			confirm.findViewById(R.id.button_pay).performClick();
			// peekNextStartedActivity leaves the intent in place while polling; the wait ends only
			// when the started activity is CompleteOrderActivity.
			waitFor(() -> {
				Intent next = shadowOf(confirm).peekNextStartedActivity();
				return next != null && next.getComponent().getClassName().equals(CompleteOrderActivity.class.getName());
			});
			assertEquals("1", lastOrder(confirm).getString("pay_status"));
		} finally {
			com.alipay.PayService.answer = "6001";
		}
	}

	/**
	 * Runs the UnionPay channel twice with deal 1003, each time expecting the cancel dialog and,
	 * the first time, an order still at pay_status 0.
	 */
	@Test
	public void unionPayAnswersUnpaid() throws Exception {
		org.robolectric.android.controller.ActivityController<ConfirmOrderActivity> first = Robolectric
				.buildActivity(ConfirmOrderActivity.class, next(orderForm("1003"))).setup();
		ConfirmOrderActivity confirm = first.get();
		confirm.findViewById(R.id.layout_unionpay).performClick();
		confirm.findViewById(R.id.button_pay).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "支付取消,谢谢使用".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertEquals("0", lastOrder(confirm).getString("pay_status"));
		// a second confirmation screen, once the first is gone, hears its answer too
		first.destroy();
		// Clearing the dialog record means the second wait can only pass on a dialog raised for
		// the new screen. Calling form rather than orderForm avoids a second launch.
		ShadowAlertDialog.reset();
		ConfirmOrderActivity again = Robolectric.buildActivity(ConfirmOrderActivity.class, next(form("1003", 0))).setup().get();
		again.findViewById(R.id.layout_unionpay).performClick();
		again.findViewById(R.id.button_pay).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "支付取消,谢谢使用".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
	}

	/**
	 * Card payment goes through AlipayCardActivity's WebView; the page address must name the
	 * first_card_pay step and coupon 1004, and the WebView must have been told to load exactly
	 * that address.
	 */
	@Test
	public void bankCardPageAnswersUnpaid() throws Exception {
		ConfirmOrderActivity confirm = confirm("1004");
		confirm.findViewById(R.id.layout_alipay_card).performClick();
		confirm.findViewById(R.id.button_pay).performClick();
		Intent card = shadowOf(confirm).getNextStartedActivity();
		String url = card.getStringExtra("url_info");
		assertTrue(url.contains("first_card_pay") && url.contains("coupon_id=1004"));
		AlipayCardActivity page = Robolectric.buildActivity(AlipayCardActivity.class, card).setup().get();
		android.webkit.WebView web = (android.webkit.WebView) page.findViewById(R.id.webview);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// the web engine's part: fetch the page and run its script's calls into the bridge
		InputStream in = new URL(url).openStream();
		String html = new String(in.readAllBytes(), "UTF-8");
		in.close();
		// The interface registered under the name android is the object that the page's script
		// reaches as window.android.
		Object bridge = shadowOf(web).getJavascriptInterface("android");
		assertTrue(html.contains("window.android.card_false()"));
		android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
		// Returning false keeps a next step on the same host inside the WebView.
		assertFalse(client.shouldOverrideUrlLoading(web, url + "&step=2"));
		// a page of another host, which the bridge is not for, opens in the browser
		assertTrue(client.shouldOverrideUrlLoading(web, "http://other.example/pay"));
		assertEquals("http://other.example/pay", shadowOf(page).getNextStartedActivity().getDataString());
		// Invoked by reflection as the page's script would call it; the page then finishes and the
		// order stays at pay_status 0.
		bridge.getClass().getMethod("card_false").invoke(bridge);
		assertTrue(page.isFinishing());
		assertEquals("0", lastOrder(confirm).getString("pay_status"));
	}

	/**
	 * Built with no intent, so there is no url_info: the page toasts an order error and the back
	 * key finishes it. destroy then ends the controller's activity.
	 */
	@Test
	public void bankCardPageWithoutItsAddressClosesOnBack() throws Exception {
		org.robolectric.android.controller.ActivityController<AlipayCardActivity> card = Robolectric
				.buildActivity(AlipayCardActivity.class).setup();
		assertEquals("订单异常，请您重新下单！", ShadowToast.getTextOfLatestToast());
		card.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(card.get().isFinishing());
		card.destroy();
	}

	/**
	 * Deal 1006 is free, so the pay button reads 确定, and one press completes the order with
	 * pay_status 1. Pressing show_order on the completion screen finishes the earlier confirmation
	 * screen too, and after idle it opens OrdersActivity.
	 */
	@Test
	public void freeOrderCompletesAtOnceAndClosesTheBuyingScreens() throws Exception {
		ConfirmOrderActivity confirm = confirm("1006");
		assertEquals("确定", ((TextView) confirm.findViewById(R.id.button_pay)).getText().toString());
		confirm.findViewById(R.id.button_pay).performClick();
		// peek rather than get, so that the next line can still take the intent.
		waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
		Intent done = shadowOf(confirm).getNextStartedActivity();
		assertEquals(CompleteOrderActivity.class.getName(), done.getComponent().getClassName());
		assertEquals("1", lastOrder(confirm).getString("pay_status"));
		CompleteOrderActivity complete = Robolectric.buildActivity(CompleteOrderActivity.class, done).setup().get();
		complete.findViewById(R.id.show_order).performClick();
		assertTrue(confirm.isFinishing());
		idle(100);
		assertEquals(OrdersActivity.class.getName(), shadowOf(complete).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The confirmation screen is built while the original backend still answers, so only the pay
	 * request meets the address where nothing listens.
	 */
	@Test
	public void freeOrderThatTheServerNeverAnswersShowsTheFailure() throws Exception {
		ConfirmOrderActivity confirm = confirm("1006");
		backend.stop();
		backend = Backend.start(0); // the app keeps the address it started with, where nothing answers now
		confirm.findViewById(R.id.button_pay).performClick();
		waitFor(() -> "购买失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
	}
}
