/*
 * Covers the deal detail screens. ShopDetailActivity is opened from the list, with a ViewPager
 * over the shown deals; PushDetailShopActivity is opened by a deal id and filled from the server's
 * shop_detail answer. From the detail page the tests follow each link in turn: images, the web
 * detail, comments, the route map, the phone call and buy. They also check collect and uncollect
 * round trips. Field text is read through text and page on the viewpagerLayout container, and the
 * same lookups are used on both screens.
 */
package cn.lordalio.tuangou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import cn.lordalio.tuangou.domain.Shop;

import com.ellaza.android.maps.MapView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppRunner.class)
public class DealDetailTest extends AppTestBase {

	/**
	 * The deal list of the selected tab, which the ViewPager's pages are compared against.
	 */
	private static List<Shop> shown() {
		return MainTabActivity.dataSource.get(MainTabActivity.onItem);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) page(a).findViewById(id)).getText().toString();
	}

	private static android.view.View page(android.app.Activity a) {
		return page(a, R.id.viewpagerLayout);
	}

	/** Opens the list's first deal as a user does. */
	private ShopDetailActivity openFirstDeal() throws Exception {
		// Waits for at least eight deals so that row 0 exists, taps it, and checks that the intent
		// marks the list as its source with comeFrom All. idle lets the built page settle before
		// its fields are read.
		MainTabActivity main = launch();
		waitFor(() -> shown().size() >= 8);
		ShoppingsActivity all = currentTab(main);
		tapRow((ListView) all.findViewById(R.id.lv_shops), 0);
		Intent open = shadowOf(all).getNextStartedActivity();
		assertEquals("All", open.getStringExtra("comeFrom"));
		ShopDetailActivity detail = Robolectric.buildActivity(ShopDetailActivity.class, open).setup().get();
		idle(100);
		return detail;
	}

	/**
	 * The first page's fields must match deal 0 of the shown list, with the price suffixed 元 and
	 * the buyers suffixed 人已购买; with no like yet, the count reads 共0人喜欢. After item 1 is selected
	 * and idle runs, the page shows deal 1, so the pager follows the list order.
	 */
	@Test
	public void dealFromListShowsItAndStepsThroughTheList() throws Exception {
		ShopDetailActivity detail = openFirstDeal();
		Shop first = shown().get(0);
		assertTrue(org.robolectric.shadows.ShadowToast.showedToast(detail.getString(R.string.shopDetail_toast)));
		assertEquals(first.getTitle(), text(detail, R.id.info));
		assertEquals(first.getPrice() + "元", text(detail, R.id.price));
		assertEquals(first.getDownload_count() + "人已购买", text(detail, R.id.buy_count));
		assertEquals("共0人喜欢", text(detail, R.id.like_count));
		assertEquals(first.getShop_address(), text(detail, R.id.address));
		((ViewPager) detail.findViewById(R.id.viewpagerLayout)).setCurrentItem(1);
		idle(500);
		assertEquals(shown().get(1).getTitle(), text(detail, R.id.info));
	}

	@Test
	public void dealByIdIsLoadedFromTheServer() throws Exception {
		launch();
		Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PushDetailShopActivity.class).putExtra("shopid", "1003");
		PushDetailShopActivity detail = Robolectric.buildActivity(PushDetailShopActivity.class, open).setup().get();
		waitFor(() -> text(detail, R.id.info).equals("双人电影票"));
		assertEquals("45元", text(detail, R.id.price));
		assertEquals("010-62000001", text(detail, R.id.phone));
		assertTrue(backend.requestsSeen().contains("shop_detail"));
		// The same intent is reused with its shopid replaced; 1007 is past its end, so it shows
		// 已过期 and its buy button is disabled.
		PushDetailShopActivity ended = Robolectric.buildActivity(PushDetailShopActivity.class, open.putExtra("shopid", "1007")).setup().get();
		waitFor(() -> text(ended, R.id.info).equals("日式料理双人套餐"));
		assertEquals("已过期", text(ended, R.id.end_time));
		assertTrue(!page(ended).findViewById(R.id.buy).isEnabled());
		// a deal the server does not know: the wait ends
		org.robolectric.shadows.ShadowDialog.reset();
		Robolectric.buildActivity(PushDetailShopActivity.class, open.putExtra("shopid", "9999")).setup();
		// A loading dialog that exists but no longer shows is the sign that the failed load for
		// 9999 finished.
		waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
				&& !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * The port is kept and the server stopped, so the comments screen shows its retry footer.
	 * After a restart on the same port a retry click runs, and a count above 1 shows that comments
	 * arrived.
	 */
	@Test
	public void unansweredCommentsAreRetriedFromTheFooter() throws Exception {
		launch();
		int port = backend.port();
		backend.stop();
		Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("coupon_id", "1001");
		CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, open).setup().get();
		android.view.View retry = org.robolectric.util.ReflectionHelpers.getField(comments, "load_two");
		waitFor(() -> retry.getVisibility() == android.view.View.VISIBLE);
		backend = Backend.start(port);
		retry.performClick();
		ListView list = (ListView) comments.findViewById(R.id.comment_list);
		waitFor(() -> list.getAdapter().getCount() > 1);
	}

	/**
	 * Each link is followed in turn, and each consumes one started intent. The gallery shows two
	 * images, the web detail ends in /detail/ and the id, and comments are fetched with
	 * getComment. The first route command ends at the deal's address, and the call dials tel: with
	 * the shop's number.
	 */
	@Test
	public void picturesDetailsCommentsMapAndCall() throws Exception {
		ShopDetailActivity detail = openFirstDeal();
		String id = shown().get(0).getId();

		page(detail).findViewById(R.id.area_img).performClick();
		Intent images = shadowOf(detail).getNextStartedActivity();
		ShowImages gallery = Robolectric.buildActivity(ShowImages.class, images).setup().get();
		assertEquals(2, ((android.widget.Gallery) gallery.findViewById(R.id.gallery)).getAdapter().getCount());

		page(detail).findViewById(R.id.detail).performClick();
		Intent page = shadowOf(detail).getNextStartedActivity();
		assertEquals(GoogsDetailActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("url").endsWith("/detail/" + id));
		// Built only to show that the web detail screen sets up from that intent.
		Robolectric.buildActivity(GoogsDetailActivity.class, page).setup();

		page(detail).findViewById(R.id.rl_comment).performClick();
		Intent comments = shadowOf(detail).getNextStartedActivity();
		assertEquals(id, comments.getStringExtra("coupon_id"));
		CommentActivity commentScreen = Robolectric.buildActivity(CommentActivity.class, comments).setup().get();
		waitFor(() -> backend.requestsSeen().contains("getComment"));

		page(detail).findViewById(R.id.rl_address).performClick();
		Intent route = shadowOf(detail).getNextStartedActivity();
		MapRoutePlanActivity map = Robolectric.buildActivity(MapRoutePlanActivity.class, route).setup().get();
		MapView mapView = (MapView) map.findViewById(R.id.mMapView);
		// The first command the map received must be a route whose endName is the shop address.
		assertEquals("route", mapView.commands.get(0).get("command"));
		assertEquals(shown().get(0).getShop_address(), mapView.commands.get(0).get("endName"));

		page(detail).findViewById(R.id.btn_tel).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals("tel:" + shown().get(0).getShop_tel(), call.getDataString());
	}

	/**
	 * The list's first deal opens OrderApprobateActivity with itself as the shop extra, while deal
	 * 1008 answers buy with a dialog titled 是否继续购买？.
	 */
	@Test
	public void buyOpensTheOrderForm() throws Exception {
		ShopDetailActivity detail = openFirstDeal();
		page(detail).findViewById(R.id.buy).performClick();
		Intent order = shadowOf(detail).getNextStartedActivity();
		assertEquals(OrderApprobateActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(shown().get(0).getId(), ((Shop) order.getSerializableExtra("shop")).getId());
		Intent open = new Intent(detail, PushDetailShopActivity.class).putExtra("shopid", "1008");
		PushDetailShopActivity closed = Robolectric.buildActivity(PushDetailShopActivity.class, open).setup().get();
		waitFor(() -> text(closed, R.id.info).equals("甜品下午茶"));
		page(closed).findViewById(R.id.buy).performClick();
		assertEquals("是否继续购买？", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	/**
	 * Tapping the like count collects the deal with action=1, and the count turns to 1. A freshly
	 * built screen shows the count kept on the server, and a second tap uncollects with action=2.
	 * The two requests order their parameters differently, so each assertion matches its own
	 * string.
	 */
	@Test
	public void collectAndUncollectTheDeal() throws Exception {
		launch();
		Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PushDetailShopActivity.class).putExtra("shopid", "1004");
		PushDetailShopActivity detail = Robolectric.buildActivity(PushDetailShopActivity.class, open).setup().get();
		waitFor(() -> text(detail, R.id.info).equals("KTV欢唱3小时"));
		page(detail).findViewById(R.id.like_count).performClick();
		waitFor(() -> text(detail, R.id.like_count).equals("共1人喜欢"));
		assertTrue(backend.requestsSeen().contains("item_id=1004&shop_id=s1004&type=1&action=1"));
		PushDetailShopActivity again = Robolectric.buildActivity(PushDetailShopActivity.class, open).setup().get();
		waitFor(() -> text(again, R.id.like_count).equals("共1人喜欢"));
		page(again).findViewById(R.id.like_count).performClick();
		waitFor(() -> text(again, R.id.like_count).equals("共0人喜欢"));
		assertTrue(backend.requestsSeen().contains("item_id=1004&type=1&shop_id=s1004&action=2"));
	}
}
