/*
 * Exercises the collections and notices tabs against the test backend. It covers paging (a first
 * page of at least eight, then offset 8), retrying after the server was down, removing an entry by
 * long press, and opening the deal or link an entry points to. Collections are made with
 * MSystem.addCollect before the tab loads, and notices are queued with backend.notify for the
 * logged-in uid. Results are read from the screen's private collectionShop list or from
 * MainTabActivity's static mNoticeList. Notices also round-trip through notice_readed.txt, which a
 * new NoticeActivity merges into the list.
 */
package cn.lordalio.tuangou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import backend.Backend;
import cn.lordalio.tuangou.domain.Notice;
import cn.lordalio.tuangou.service.MSystem;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppRunner.class)
public class CollectionsNoticesTest extends AppTestBase {

	/**
	 * Reads the private field by name through ReflectionHelpers. The list belongs to the screen,
	 * so its size grows as pages arrive.
	 */
	private static List<?> collected(CollectionsActivity screen) {
		return org.robolectric.util.ReflectionHelpers.getField(screen, "collectionShop");
	}

	/**
	 * Draws the row through the adapter and calls the long-click listener directly, as a press on
	 * that row would.
	 */
	private static void longPress(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, 0);
	}

	/** Collects deals 1001..1009 with the app's own call, as the lists' collect button does. */
	private static void collectAll(android.content.Context context) {
		for (int i = 1; i <= 9; i++) {
			MSystem.addCollect(context, "100" + i, "s100" + i);
		}
	}

	/**
	 * The first load is empty. After nine deals are collected, the refresh button fetches again
	 * and the first page brings at least eight. Scrolling to the end asks for page 2 from offset 8
	 * and brings the ninth.
	 */
	@Test
	public void collectionsListPageRefreshAndEmpty() throws Exception {
		MainTabActivity main = launch();
		CollectionsActivity empty = openTab(main, R.id.layout_collection);
		waitFor(() -> empty.findViewById(R.id.list_empty).getVisibility() == View.VISIBLE);
		collectAll(main);
		empty.findViewById(R.id.title_btn_right).performClick();
		waitFor(() -> collected(empty).size() >= 8);
		scrollToEnd((ListView) empty.findViewById(R.id.list), () -> collected(empty).size() == 9);
		waitFor(() -> collected(empty).size() == 9);
		assertTrue(backend.requestsSeen().contains("&page=2&offset=8&type=1"));
	}

	/**
	 * The port is saved before stop so the backend can restart where the app still points. While
	 * it is down, the notices refresh button ends up enabled and the collections retry footer
	 * load_two appears. After the restart, a footer click fetches myCollect and hides the footer,
	 * and refresh fetches getNotice.
	 */
	@Test
	public void unansweredCollectionsAndNoticesAreRetried() throws Exception {
		MainTabActivity main = launch();
		int port = backend.port();
		backend.stop();
		NoticeActivity notices = openTab(main, R.id.layout_notify);
		View refresh = notices.findViewById(R.id.title_btn_right);
		waitFor(refresh::isEnabled);
		CollectionsActivity screen = openTab(main, R.id.layout_collection);
		View retry = org.robolectric.util.ReflectionHelpers.getField(screen, "load_two");
		waitFor(() -> retry.getVisibility() == View.VISIBLE);
		backend = Backend.start(port);
		retry.performClick();
		waitFor(() -> backend.requestsSeen().contains("myCollect") && retry.getVisibility() != View.VISIBLE);
		refresh.performClick();
		waitFor(() -> backend.requestsSeen().contains("getNotice"));
	}

	/**
	 * 1003 is collected before 1005, and row 1 opens 1003, so the newer collection is row 0.
	 * Position 2, the footer, returns true but raises no dialog. Confirming the long press on row
	 * 0 sends the removal of 1005 with action=2 and leaves one row, after which the deal's detail
	 * reports it as not collected.
	 */
	@Test
	public void removeByLongPressAndOpenACollectedDeal() throws Exception {
		MainTabActivity main = launch();
		MSystem.addCollect(main, "1003", "s1003");
		MSystem.addCollect(main, "1005", "s1005");
		CollectionsActivity screen = openTab(main, R.id.layout_collection);
		waitFor(() -> collected(screen).size() == 2);
		ListView list = (ListView) screen.findViewById(R.id.list);
		tapRow(list, 1);
		assertEquals("1003", shadowOf(screen).getNextStartedActivity().getStringExtra("shopid"));

		View footer = org.robolectric.util.ReflectionHelpers.getField(screen, "mFootView");
		ShadowAlertDialog.reset();
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, footer, 2, 0)); // the footer row: nothing to remove
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		longPress(list, 0);
		list.getAdapter().getView(1, null, list); // a row drawn while the dialog is open
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> collected(screen).size() == 1);
		assertTrue(backend.requestsSeen().contains("item_id=1005&type=1&shop_id=s1005&action=2"));
		cn.lordalio.tuangou.domain.Shop deal = new cn.lordalio.tuangou.domain.Shop();
		MSystem.getShopDetail(deal, "1005");
		assertTrue(!deal.getIs_collected());
	}

	/**
	 * Nine notices for this uid arrive newest first, with 通知9 at row 0: the first page holds at
	 * least eight and the ninth comes on scrolling. A tenth arrives on refresh.
	 */
	@Test
	public void noticesNewestFirstPagedAndCounted() throws Exception {
		MainTabActivity main = launch();
		String uid = main.getSharedPreferences("user", 0).getString("uid", "");
		for (int i = 1; i <= 9; i++) {
			backend.notify(uid, "2", "通知" + i, "100" + i, "");
		}
		NoticeActivity notices = openTab(main, R.id.layout_notify);
		waitFor(() -> MainTabActivity.mNoticeList.size() >= 8);
		assertEquals("通知9", MainTabActivity.mNoticeList.get(0).getContent());
		scrollToEnd((ListView) notices.findViewById(R.id.notice_list), () -> MainTabActivity.mNoticeList.size() == 9);
		waitFor(() -> MainTabActivity.mNoticeList.size() == 9);
		backend.notify(uid, "2", "通知10", "1001", "");
		notices.findViewById(R.id.title_btn_right).performClick();
		waitFor(() -> MainTabActivity.mNoticeList.size() == 10);
		// a kept notice whose id is part of a listed one's ("0" of "10") joins the list
		java.util.ArrayList<Notice> kept = new java.util.ArrayList<Notice>();
		kept.add(new Notice("0", "2", "1001", true, "旧通知", "2026-12-01 10:00", ""));
		// Mode 0 replaces the file. The list is written with Java serialization, and the fresh
		// NoticeActivity below reads it, placing the kept notice after the ten listed ones at
		// index 10.
		java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(main.openFileOutput("notice_readed.txt", 0));
		out.writeObject(kept);
		out.close();
		Robolectric.buildActivity(NoticeActivity.class).setup();
		assertEquals("旧通知", MainTabActivity.mNoticeList.get(10).getContent());
	}

	/**
	 * Type 1 notices carry a link and type 2 notices a deal id. Added in that order, the deal
	 * notice is row 0 and opens shopid 1002, while row 1 starts an ACTION_VIEW intent on the link.
	 * Position 2 is the footer: a click starts nothing, and a long press is consumed with no
	 * dialog. Deleting row 0 leaves one notice, and the back key writes the kept notices to
	 * notice_readed.txt.
	 */
	@Test
	public void openDeleteAndKeepNotices() throws Exception {
		MainTabActivity main = launch();
		String uid = main.getSharedPreferences("user", 0).getString("uid", "");
		backend.notify(uid, "1", "活动详情", "", "http://127.0.0.1:" + backend.port() + "/detail/1001");
		backend.notify(uid, "2", "团购上新", "1002", "");
		NoticeActivity notices = openTab(main, R.id.layout_notify);
		waitFor(() -> MainTabActivity.mNoticeList.size() == 2);
		ListView list = (ListView) notices.findViewById(R.id.notice_list);
		tapRow(list, 0);
		assertEquals("1002", shadowOf(notices).getNextStartedActivity().getStringExtra("shopid"));
		tapRow(list, 1);
		Intent link = shadowOf(notices).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertTrue(link.getDataString().endsWith("/detail/1001"));

		notices.onItemClick(list, null, 2, 0); // the footer row opens nothing
		assertEquals(null, shadowOf(notices).getNextStartedActivity());
		ShadowAlertDialog.reset();
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		longPress(list, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> MainTabActivity.mNoticeList.size() == 1);
		notices.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "notice_readed.txt").length() > 0);
	}
}
