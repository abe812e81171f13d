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

	private static List<Shop> shown() {
		return MainTabActivity.dataSource.get(MainTabActivity.onItem);
	}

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
		assertNotEquals(-10, MainTabActivity.leftView.getPaddingLeft());
		String[][] entries = { { "layout_around", "Shoppings_Around_tab" }, { "layout_order", "order_tab" },
				{ "layout_notify", "notice" }, { "layout_collection", "collections_tab" },
				{ "layout_more", "settings_tab" }, { "layout_all", "Shoppings_tab" } };
		for (String[] entry : entries) {
			int id = main.getResources().getIdentifier(entry[0], "id", main.getPackageName());
			main.findViewById(id).performClick();
			idle(1500);
			assertEquals(entry[1], MainTabActivity.mHost.getCurrentTabTag());
		}
	}

	@Test
	public void allDealsPageOnScroll() throws Exception {
		launch();
		waitFor(() -> shown().size() == 9);
		assertTrue(backend.requestsSeen().matches("(?s).*coupon_list\\?[^,]*&page=1&.*coupon_list\\?[^,]*&page=2&.*"));
	}

	@Test
	public void allDealsFilterBySubCategory() throws Exception {
		MainTabActivity main = launch();
		waitFor(() -> shown().size() >= 8);
		ShoppingsActivity all = currentTab(main);
		all.findViewById(R.id.home_left).performClick();
		tapRow(popupList(R.id.lv_one), 1);
		tapRow(popupList(R.id.lv_two), 0);
		waitFor(() -> shown().size() == 2);
		for (Shop shop : shown()) {
			assertTrue(shop.getId().equals("1001") || shop.getId().equals("1006"));
		}
		assertEquals("火锅", ((TextView) all.findViewById(R.id.Home_btn1)).getText().toString());
	}
}
