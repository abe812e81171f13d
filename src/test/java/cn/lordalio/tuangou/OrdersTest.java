/*
 * Robolectric tests of the order tab and the order detail, pay and cancel screens, run against the
 * test backend. userWithOrders logs a user in and creates orders through MSystem.first_alipay with
 * MSystem's static uid and session. Tests then read the static unpaid and paid lists of
 * OrdersActivity, tap rows and buttons, and build each next screen from the intent the last one
 * recorded. myOrders asks the backend directly to confirm the stored order count.
 */
package cn.lordalio.tuangou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import cn.lordalio.tuangou.service.MSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class OrdersTest extends AppTestBase {

	/** A logged-in user with unpaid orders of deals 1001..., and one paid (free) order. */
	private static MainTabActivity userWithOrders(int unpaid) throws Exception {
		MainTabActivity main = launch();
		login("laoke@example.com", "secret1");
		// Deal ids cycle through 1001 to 1005: i = 0 gives "1001", i = 4 gives "1005", and i = 5
		// wraps to "1001" again.
		for (int i = 0; i < unpaid; i++) {
			MSystem.first_alipay(MSystem.uid, MSystem.session, "100" + (1 + i % 5), "1", "13900000001", "", "", "", "0");
		}
		MSystem.first_alipay(MSystem.uid, MSystem.session, "1006", "1", "13900000001", "", "", "", "0");
		return main;
	}

	private static OrderDetailActivity openOrder(OrdersActivity orders, int position) throws Exception {
		ListView list = (ListView) orders.findViewById(R.id.list);
		// Waits until there are at least position + 2 rows before tapping.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position + 1);
		tapRow(list, position);
		// The detail screen is built from the intent the row tap recorded.
		return Robolectric.buildActivity(OrderDetailActivity.class, shadowOf(orders).getNextStartedActivity()).setup().get();
	}

	/**
	 * The page of the order pager now shown, where the per-order views live.
	 */
	private static View page(OrderDetailActivity detail) {
		return page(detail, R.id.viewpagerLayoutOrder);
	}

	@Test
	public void temporaryUserIsAskedToLogIn() throws Exception {
		MainTabActivity main = launch();
		OrdersActivity orders = openTab(main, R.id.layout_order);
		// A user who has not logged in sees the register panel instead of orders.
		assertEquals(View.VISIBLE, orders.findViewById(R.id.register_linear).getVisibility());
		orders.findViewById(R.id.button_register).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(orders).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unpaidAndPaidListsPageAndRefresh() throws Exception {
		MainTabActivity main = userWithOrders(9);
		OrdersActivity orders = openTab(main, R.id.layout_order);
		waitFor(() -> OrdersActivity.mUnPayOrders.size() >= 8);
		// Scrolling to the end must fetch the ninth unpaid order as a second page.
		scrollToEnd((ListView) orders.findViewById(R.id.list), () -> OrdersActivity.mUnPayOrders.size() == 9);
		waitFor(() -> OrdersActivity.mUnPayOrders.size() == 9);
		// The second page asks with offset 8, just past the eight orders already listed.
		assertTrue(backend.requestsSeen().contains("&page=2&offset=8&t=0"));
		orders.findViewById(R.id.button_paid).performClick();
		waitFor(() -> OrdersActivity.mPayedOrders.size() == 1);
		assertTrue(!((android.widget.RadioButton) orders.findViewById(R.id.button_unpaid)).isChecked());
		// Adds a second free order, which appears only after the refresh button reloads the list.
		MSystem.first_alipay(MSystem.uid, MSystem.session, "1006", "1", "13900000001", "", "", "", "0");
		orders.findViewById(R.id.title_btn_right).performClick();
		waitFor(() -> OrdersActivity.mPayedOrders.size() == 2);
	}

	@Test
	public void orderDetailSwipesThroughOrders() throws Exception {
		MainTabActivity main = userWithOrders(3);
		OrderDetailActivity detail = openOrder(openTab(main, R.id.layout_order), 0);
		String first = OrdersActivity.mUnPayOrders.get(0).getTuan_title();
		assertTrue(((TextView) page(detail).findViewById(R.id.table_titleThree)).getText().toString().startsWith(first));
		((ViewPager) detail.findViewById(R.id.viewpagerLayoutOrder)).setCurrentItem(1);
		idle(500);
		String second = OrdersActivity.mUnPayOrders.get(1).getTuan_title();
		assertTrue(((TextView) page(detail).findViewById(R.id.table_titleThree)).getText().toString().startsWith(second));
	}

	@Test
	public void payAgainEachWayAnswersUnpaid() throws Exception {
		MainTabActivity main = userWithOrders(1);
		OrderDetailActivity detail = openOrder(openTab(main, R.id.layout_order), 0);
		page(detail).findViewById(R.id.alipay).performClick();
		// Each pay-again way ends unpaid: the alipay way with a toast, the card way by opening a
		// page, and the unionpay way with an alert.
		waitFor(() -> "支付未完成，订单尚未付款".equals(ShadowToast.getTextOfLatestToast()));
		page(detail).findViewById(R.id.bank_card).performClick();
		Intent card = shadowOf(detail).getNextStartedActivity();
		assertTrue(card.getStringExtra("url_info").contains("agian_card_pay"));
		page(detail).findViewById(R.id.unionpay).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "支付取消,谢谢使用".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertTrue(backend.requestsSeen().contains("agian_alipay") && backend.requestsSeen().contains("agian_unionpay"));
	}

	@Test
	public void payAnUnpaidOrderFromItsRow() throws Exception {
		MainTabActivity main = userWithOrders(1);
		OrderApprobateActivity.mobile = "13900000001"; // the number the order form keeps from buying
		OrdersActivity orders = openTab(main, R.id.layout_order);
		ListView list = (ListView) orders.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		// A freshly built view for row 0 carries that order's buy button.
		list.getAdapter().getView(0, null, list).findViewById(R.id.buy).performClick();
		waitFor(() -> shadowOf(orders).peekNextStartedActivity() != null);
		ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class, shadowOf(orders).getNextStartedActivity()).setup().get();
		confirm.findViewById(R.id.layout_alipay).performClick();
		confirm.findViewById(R.id.button_pay).performClick();
		waitFor(() -> "支付未完成，订单尚未付款".equals(ShadowToast.getTextOfLatestToast()));
		// The failed payment leaves two unpaid orders on the backend, one more than
		// userWithOrders(1) created.
		assertEquals(2, myOrders(confirm, false));
		// when the deal cannot be fetched, the failure shows and no confirmation opens
		backend.stop();
		backend = Backend.start(0); // the app keeps the address it started with, where nothing answers now
		list.getAdapter().getView(0, null, list).findViewById(R.id.buy).performClick();
		waitFor(() -> "网络连接有异常".equals(ShadowToast.getTextOfLatestToast()));
		// Gives any late start time to arrive before checking that nothing opened.
		settle(200);
		assertNull(shadowOf(orders).peekNextStartedActivity());
	}

	@Test
	public void ordersFromTheCompletionScreenAreListedOnce() throws Exception {
		userWithOrders(3);
		CompleteOrderActivity complete = Robolectric.buildActivity(CompleteOrderActivity.class).setup().get();
		complete.findViewById(R.id.show_order).performClick();
		idle(100);
		// The order list opened from the completion screen is built from the intent it recorded.
		Robolectric.buildActivity(OrdersActivity.class, shadowOf(complete).getNextStartedActivity()).setup();
		settle(2000);
		// Three unpaid orders prove the list was loaded once and not added twice.
		assertEquals(3, OrdersActivity.mUnPayOrders.size());
	}

	@Test
	public void cancelAnUnpaidOrder() throws Exception {
		MainTabActivity main = userWithOrders(2);
		OrdersActivity orders = openTab(main, R.id.layout_order);
		OrderDetailActivity detail = openOrder(orders, 0);
		detail.findViewById(R.id.title_btn_right).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Confirming in the dialog deletes the order shown.
		dialog.findViewById(R.id.ok).performClick();
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, myOrders(detail, false));
	}

	private static int myOrders(android.app.Activity a, boolean paid) throws Exception {
		java.util.List<cn.lordalio.tuangou.domain.Order> list = new java.util.ArrayList<>();
		// Asks for page 1 of the user's orders, with type 1 for paid and 0 for unpaid.
		MSystem.getOrders(list, 1, paid ? 1 : 0);
		return list.size();
	}

	@Test
	public void resendTheCouponSmsAndOpenTheDeal() throws Exception {
		// With no unpaid orders, the paid free order of deal 1006 is the only one.
		MainTabActivity main = userWithOrders(0);
		OrdersActivity orders = openTab(main, R.id.layout_order);
		orders.findViewById(R.id.button_paid).performClick();
		waitFor(() -> OrdersActivity.mPayedOrders.size() == 1);
		OrderDetailActivity detail = openOrder(orders, 0);
		page(detail).findViewById(R.id.forget_pwd).performClick();
		// String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
		// failing.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("重发短信申请提交成功"));
		page(detail).findViewById(R.id.layout_infoThree).performClick();
		assertEquals("1006", shadowOf(detail).getNextStartedActivity().getStringExtra("shopid"));
	}
}
