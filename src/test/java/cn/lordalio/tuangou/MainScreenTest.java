/*
 * Robolectric tests that drive the main tab screen against the test backend and check what it
 * shows and what it requests. Each test launches MainTabActivity and opens menus, popup filter
 * lists, banners or dialogs. It then checks the rows shown, the button labels, toasts, started
 * intents and the request log the backend keeps. The rows shown are read through the static
 * MainTabActivity.dataSource keyed by MainTabActivity.onItem, so every check sees whichever tab's
 * list is current. Tests that change the network or the backend seed put them back before they
 * end.
 */
package cn.lordalio.tuangou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.lordalio.tuangou.domain.Shop;
import cn.lordalio.tuangou.service.MSystem;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

@RunWith(AppRunner.class)
public class MainScreenTest extends AppTestBase {

	/**
	 * Looks up the current tab's list in the shared static map, so the result changes as the user
	 * switches tabs or filters.
	 */
	private static List<Shop> shown() {
		return MainTabActivity.dataSource.get(MainTabActivity.onItem);
	}

	/**
	 * Filter popups are not views of the activity, so their lists are found in the latest
	 * PopupWindow the application recorded; the id picks the first or second column.
	 */
	private static ListView popupList(int id) {
		PopupWindow pop = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return (ListView) pop.getContentView().findViewById(id);
	}

	@Test
	public void menuOpensClosesAndReachesEachTab() throws Exception {
		MainTabActivity main = launch();
		ShoppingsActivity all = currentTab(main);
		all.findViewById(R.id.title_btn_left).performClick();
		idle(1000);
		// A left padding of -10 is the closed menu's value, as the back-key test below checks, so
		// any other value shows the menu slid open.
		assertNotEquals(-10, MainTabActivity.leftView.getPaddingLeft());
		// Pairs a menu row id name with the tab tag it should select; the ids are resolved by name
		// at run time, and the last pair returns to the all-deals tab.
		String[][] entries = { { "layout_around", "Shoppings_Around_tab" }, { "layout_order", "order_tab" },
				{ "layout_notify", "notice" }, { "layout_collection", "collections_tab" },
				{ "layout_more", "settings_tab" }, { "layout_all", "Shoppings_tab" } };
		for (String[] entry : entries) {
			int id = main.getResources().getIdentifier(entry[0], "id", main.getPackageName());
			main.findViewById(id).performClick();
			// The wait covers the menu's slide-out and the tab switch before the tag is read.
			idle(1500);
			assertEquals(entry[1], MainTabActivity.mHost.getCurrentTabTag());
		}
	}

	@Test
	public void allDealsPageOnScroll() throws Exception {
		MainTabActivity main = launch();
		// Nine rows mean the first page and at least one later row were fetched, so scrolling
		// paged on its own.
		waitFor(() -> shown().size() == 9);
		assertTrue(!((ShoppingsActivity) currentTab(main)).findViewById(R.id.center_content).isShown());
		// Requires a coupon_list request with page=1 followed later by one with page=2; (?s) lets
		// .* span line breaks, and [^,]* keeps each page= within the text before the next comma.
		assertTrue(backend.requestsSeen().matches("(?s).*coupon_list\\?[^,]*&page=1&.*coupon_list\\?[^,]*&page=2&.*"));
	}

	@Test
	public void allDealsFilterBySubCategory() throws Exception {
		MainTabActivity main = launch();
		waitFor(() -> shown().size() >= 8);
		ShoppingsActivity all = currentTab(main);
		all.findViewById(R.id.home_left).performClick();
		// Row 1 of the first column picks a category, and row 0 of the second column then picks
		// its first sub-category.
		tapRow(popupList(R.id.lv_one), 1);
		tapRow(popupList(R.id.lv_two), 0);
		waitFor(() -> shown().size() == 2);
		for (Shop shop : shown()) {
			assertTrue(shop.getId().equals("1001") || shop.getId().equals("1006"));
		}
		// The left button takes the chosen sub-category's name as its label.
		assertEquals("火锅", ((TextView) all.findViewById(R.id.Home_btn1)).getText().toString());
	}

	@Test
	public void allDealsFilterByBusinessCircleAndSubArea() throws Exception {
		MainTabActivity main = launch();
		waitFor(() -> shown().size() >= 8);
		ShoppingsActivity all = currentTab(main);
		// The area button only works once the city's areas have loaded, so the click waits for
		// both the static place data and the enabled button.
		waitFor(() -> ShoppingsActivity.mCityPlace != null && all.findViewById(R.id.home_center).isEnabled());
		all.findViewById(R.id.home_center).performClick();
		tapRow(popupList(R.id.lv_one), 1);
		final ListView areas = popupList(R.id.lv_two);
		// the sub-areas are filled in by the worker; the screen waits untouched meanwhile
		while (!backend.requestsSeen().contains("link_business_data")) {
			Thread.sleep(50);
		}
		// Gives the worker's answer time to reach the adapter before the poll below starts.
		Thread.sleep(500);
		waitFor(() -> areas.getAdapter() != null && areas.getAdapter().getCount() >= 2);
		tapRow(areas, 0);
		waitFor(() -> shown().size() == 3);
		for (Shop shop : shown()) {
			// Checks by substring that each id appears in the expected three-id string.
			assertTrue("1001 1005 1008".contains(shop.getId()));
		}
		assertEquals("东单", ((TextView) all.findViewById(R.id.Home_btn2)).getText().toString());
		all.findViewById(R.id.home_right).performClick();
		// Adds price row 6 on top of the area filter; the expected toast means that combination
		// matches no deal.
		tapRow(popupList(R.id.lv_one), 6);
		waitFor(() -> "亲，没有相关数据哦，请查看别的分类或商圈".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void allDealsFilterByPrice() throws Exception {
		MainTabActivity main = launch();
		waitFor(() -> shown().size() >= 8);
		ShoppingsActivity all = currentTab(main);
		all.findViewById(R.id.home_right).performClick();
		tapRow(popupList(R.id.lv_one), 4);
		waitFor(() -> shown().size() == 5);
		for (Shop shop : shown()) {
			assertTrue(Double.parseDouble(shop.getPrice()) < 50);
		}
		assertEquals("50元以下", ((TextView) all.findViewById(R.id.Home_btn3)).getText().toString());
	}

	@Test
	public void adBannerOpensItsDealAndCloses() throws Exception {
		MainTabActivity main = launch();
		ShoppingsActivity all = currentTab(main);
		waitFor(() -> all.findViewById(R.id.rl_advert).getVisibility() == View.VISIBLE);
		all.findViewById(R.id.img_advert).performClick();
		Intent opened = shadowOf(all).getNextStartedActivity();
		assertEquals(PushDetailShopActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("1001", opened.getStringExtra("shopid"));
		all.findViewById(R.id.img_hide).performClick();
		assertEquals(View.GONE, all.findViewById(R.id.rl_advert).getVisibility());
	}

	@Test
	public void failedLoadShowsRetryRowWhichReloads() throws Exception {
		MainTabActivity main = launch();
		ShoppingsActivity all = currentTab(main);
		waitFor(() -> shown().size() >= 8);
		// Both mobile and Wi-Fi states are saved first and restored below, so later tests start
		// with the network they expect.
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo active = cm.getActiveNetworkInfo();
		int[] types = { android.net.ConnectivityManager.TYPE_MOBILE, android.net.ConnectivityManager.TYPE_WIFI };
		android.net.NetworkInfo[] before = { cm.getNetworkInfo(types[0]), cm.getNetworkInfo(types[1]) };
		for (int type : types) {
			shadowOf(cm).setNetworkInfo(type, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
					android.net.NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, android.net.NetworkInfo.State.DISCONNECTED));
		}
		// With no active network the reload fails, and the list's retry row appears in place of
		// new data.
		shadowOf(cm).setActiveNetworkInfo(null);
		all.findViewById(R.id.home_right).performClick();
		// Any filter choice forces a reload; price row 1 is used here only to trigger it.
		tapRow(popupList(R.id.lv_one), 1);
		View retry = all.findViewById(R.id.load_two);
		waitFor(() -> retry.getVisibility() == View.VISIBLE);
		shadowOf(cm).setNetworkInfo(types[0], before[0]);
		shadowOf(cm).setNetworkInfo(types[1], before[1]);
		shadowOf(cm).setActiveNetworkInfo(active);
		// The retry is tapped only after the network is back, so it must refetch the full list.
		retry.performClick();
		waitFor(() -> shown().size() >= 8);
	}

	@Test
	public void nearbyDealsListWithCategoryAndSort() throws Exception {
		MainTabActivity main = launch();
		MainTabActivity.setMoving();
		idle(1000);
		main.findViewById(R.id.layout_around).performClick();
		idle(1500);
		ShoppingsAroundActivity around = currentTab(main);
		// Waits for the nearby tab's own list, since shown() now reads that tab's entry.
		waitFor(() -> !shown().isEmpty());
		for (Shop shop : shown()) {
			// Each nearby row's distance must be within 5000, the range the nearby search asks
			// for.
			assertTrue("nearby only", Double.parseDouble(shop.getDistance()) <= 5000);
		}
		around.findViewById(R.id.home_left).performClick();
		tapRow(popupList(R.id.lv_one), 1);
		tapRow(popupList(R.id.lv_two), 0);
		waitFor(() -> shown().size() == 2);
		assertEquals(1f, around.getWindow().getAttributes().alpha, 0f); // the popup's dimming goes with it
		around.findViewById(R.id.home_left).performClick();
		tapRow(popupList(R.id.lv_one), 1);
		tapRow(popupList(R.id.lv_two), 1);
		// The second sub-category must swap the two rows for another pair, so the check also waits
		// on the ids and not on the count alone.
		waitFor(() -> shown().size() == 2 && shown().stream().allMatch(s -> "1002 1008".contains(s.getId())));
		around.findViewById(R.id.home_left).performClick();
		tapRow(popupList(R.id.lv_one), 1);
		tapRow(popupList(R.id.lv_two), 0);
		waitFor(() -> shown().size() == 2 && shown().stream().allMatch(s -> "1001 1006".contains(s.getId())));
		around.findViewById(R.id.home_right).performClick();
		tapRow(popupList(R.id.lv_one), 1);
		// Sort row 1 on the nearby tab must ask the backend for sort=0 and order=0.
		waitFor(() -> backend.requestsSeen().contains("sort=0&order=0"));
	}

	@Test
	public void thumbnailsLoadOnceThenComeFromMemory() throws Exception {
		MainTabActivity main = launch();
		waitFor(() -> shown().size() >= 8);
		waitFor(() -> backend.requestsSeen().contains("images/10"));
		String requests = backend.requestsSeen();
		// Takes the four characters after "images/"; for example "images/1003" gives indexOf + 7
		// and indexOf + 11 around "1003".
		String id = requests.substring(requests.indexOf("images/10") + 7, requests.indexOf("images/10") + 11);
		int position = 0;
		// Finds that deal's position in the list so its row can be built again below.
		while (!shown().get(position).getId().equals(id)) {
			position++;
		}
		ShoppingsActivity all = currentTab(main);
		ListView list = (ListView) all.findViewById(R.id.lv_shops);
		idle(500);
		// split gives one more piece than there are "images/" occurrences, so equal counts before
		// and after prove the rebuilt row caused no new image request.
		int before = backend.requestsSeen().split("images/").length;
		View row = list.getAdapter().getView(position, null, list);
		// The image is a BitmapDrawable at once, so it came from memory and not from a new
		// download.
		assertTrue(row.findViewById(R.id.shop_image).getBackground() instanceof android.graphics.drawable.BitmapDrawable);
		assertEquals(before, backend.requestsSeen().split("images/").length);
	}

	@Test
	public void imagesOnlyOnWifiLoadOnTap() throws Exception {
		android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
		// Turns Wi-Fi-only images on and marks Wi-Fi down before launch, so no thumbnail loads by
		// itself.
		app.getSharedPreferences("user", 0).edit().putBoolean("wifi_switch", false).commit();
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.DISCONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
				android.net.NetworkInfo.State.DISCONNECTED));
		MainTabActivity main = launch();
		waitFor(() -> shown().size() >= 8);
		ShoppingsActivity all = currentTab(main);
		ListView list = (ListView) all.findViewById(R.id.lv_shops);
		assertTrue(!backend.requestsSeen().contains("images/" + shown().get(0).getId()));
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.shop_image).performClick();
		String first = shown().get(0).getId();
		waitFor(() -> backend.requestsSeen().contains("images/" + first));
		ShoppingsAroundActivity around = openTab(main, R.id.layout_around);
		waitFor(() -> shown().size() > 1 && shown().get(0).getDistance() != null);
		ListView nearby = (ListView) around.findViewById(R.id.lv_shops);
		// Picks a row whose deal differs from the one already loaded: row 1 if row 0 is that deal,
		// otherwise row 0.
		String other = shown().get(shown().get(0).getId().equals(first) ? 1 : 0).getId();
		nearby.getAdapter().getView(shown().get(0).getId().equals(first) ? 1 : 0, null, nearby).findViewById(R.id.shop_image).performClick();
		waitFor(() -> backend.requestsSeen().contains("images/" + other));
	}

	@Test
	public void sortDialogSetsTheChosenOrder() throws Exception {
		// The sort dialog is built on its own, outside the main screen.
		DialogWidgetActivity dialog = org.robolectric.Robolectric.buildActivity(DialogWidgetActivity.class).setup().get();
		assertTrue(dialog.findViewById(R.id.checkone).getParent().getParent() instanceof cn.lordalio.tuangou.views.WidgetScrollView);
		// The fifth choice sets both static sort fields to 0 and returns result code 1 on OK.
		dialog.findViewById(R.id.checkfive).performClick();
		dialog.findViewById(R.id.widget_ok).performClick();
		assertEquals(0, ShoppingsActivity.sort);
		assertEquals(0, ShoppingsActivity.order);
		assertEquals(1, shadowOf(dialog).getResultCode());
	}

	@Test
	public void backClosesTheOpenMenuThenAsksBeforeExit() throws Exception {
		MainTabActivity main = launch();
		ShoppingsActivity all = currentTab(main);
		all.findViewById(R.id.title_btn_left).performClick();
		idle(1000);
		assertNotEquals(-10, MainTabActivity.leftView.getPaddingLeft());
		// The second KeyEvent argument is the back key code, and action 0 is ACTION_DOWN.
		all.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
		idle(1000);
		assertEquals(-10, MainTabActivity.leftView.getPaddingLeft());
		all.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次将退出团购!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unreadNoticeBadgeCountsNotices() throws Exception {
		MainTabActivity main = launch();
		// The uid the app stored for this user; notices are queued for it before the second
		// launch.
		String uid = main.getSharedPreferences("user", 0).getString("uid", "");
		backend.notify(uid, "1", "欢迎", "1001", "");
		backend.notify(uid, "1", "新团购", "1002", "");
		// A second launch lets the new main screen fetch the two queued notices.
		launch();
		waitFor(() -> MSystem.remind == 2);
		// the menu asks for notices 20 s after the main screen opens
		waitFor(45000, () -> MainTabActivity.txt_unread.getVisibility() == View.VISIBLE);
		assertEquals("2", MainTabActivity.txt_unread.getText().toString());
	}

	@Test
	public void newerVersionShowsUpgradePrompt() throws Exception {
		// Saves the seeded version so the finally block can restore it for later tests.
		String version = backend.seed.getString("version");
		// A seed version above the app's own makes the launch offer an upgrade.
		backend.seed.put("version", "9.9");
		try {
			MainTabActivity main = launch();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals(backend.seed.getString("version_text"),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
			idle(100);
			// The positive button starts the download, whose intent is checked next.
			Intent download = shadowOf((android.app.Activity) main).getNextStartedActivity();
			assertTrue(download.getDataString().startsWith("https://")); // the installer comes over an encrypted link
		} finally {
			backend.seed.put("version", version);
		}
	}
}
