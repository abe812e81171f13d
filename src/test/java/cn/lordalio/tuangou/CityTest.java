/*
 * Checks how the app learns and changes its city and how that choice filters deals. The paths
 * covered are the location seeded through system properties, a later GPS fix corrected by the
 * server, the city pickers on the list title and in settings, business districts, and relocation
 * after a network change. Each path writes static state in MSystem, such as mLocation, selectCity
 * and area. The deal list, kept in MainTabActivity's static dataSource, follows that state, so the
 * assertions read those statics or the list shown.
 */
package cn.lordalio.tuangou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lordalio.tuangou.domain.Shop;
import cn.lordalio.tuangou.service.MSystem;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(AppRunner.class)
public class CityTest extends AppTestBase {

	/**
	 * The deal list of the selected tab, held statically in MainTabActivity and keyed by onItem.
	 */
	private static List<Shop> shown() {
		return MainTabActivity.dataSource.get(MainTabActivity.onItem);
	}

	/**
	 * The properties are set before launch and cleared in finally, so the located city 上海 applies
	 * only to this launch and does not reach other tests. With it, the list holds just deal 1010
	 * and the title shows 上海. The regex asserts that no coupon_list request carried the
	 * percent-encoded city written in the pattern.
	 */
	@Test
	public void locatesTheUserByCellAndRanksGpsFirst() throws Exception {
		System.setProperty("location.city", "上海");
		System.setProperty("location.lat", "31.195");
		System.setProperty("location.lng", "121.437");
		MainTabActivity main;
		try {
			main = launch();
			waitFor(() -> MSystem.mLocation != null);
		} finally {
			System.clearProperty("location.city");
			System.clearProperty("location.lat");
			System.clearProperty("location.lng");
		}
		assertEquals("上海", MSystem.mLocation.getCity());
		assertEquals("上海", main.getSharedPreferences("info", 0).getString("city", ""));
		ShoppingsActivity all = currentTab(main);
		waitFor(() -> shown().size() == 1 && shown().get(0).getId().equals("1010"));
		assertEquals("上海", ((TextView) all.findViewById(R.id.title_text_center)).getText().toString());
		assertTrue(!backend.requestsSeen().matches("(?s).*coupon_list\\?[^,]*city=%E5%8C%97%E4%BA%AC.*"));

		// The GPS fix at 39.90, 116.40 is fed through the shadow LocationManager after the
		// provider is enabled and a LocationService is started, so the service receives it as an
		// update.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.90);
		fix.setLongitude(116.40);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		new cn.lordalio.tuangou.service.LocationService(main).start();
		shadowOf(lm).simulateLocation(fix);
		// The app sends the fix to the server's geo_offset call and keeps the corrected point. The
		// latitude must differ from the raw 39.90 by more than 1e-6 yet stay within 0.01 of it.
		// The same value is saved in the info preferences as LBSlat, in the double's string form.
		waitFor(() -> backend.requestsSeen().contains("geo_offset"));
		waitFor(() -> MSystem.mLocation.getLat() != 39.9087);
		assertNotEquals(39.90, MSystem.mLocation.getLat(), 1e-6);
		assertEquals(39.90, MSystem.mLocation.getLat(), 0.01);
		assertEquals(MSystem.mLocation.getLat() + "", main.getSharedPreferences("info", 0).getString("LBSlat", ""));
	}

	/**
	 * Row 1 of the city list is 上海; handing the picker's result back with code 1 makes the list
	 * refetch, leaving only deal 1010. The all6 button selects the row just above fu shun, and
	 * tapping fu zhou2 picks 抚州. Tapping the current city while it is still locating changes
	 * nothing; once the label leaves 正在定位..., a tap takes the located 北京.
	 */
	@Test
	public void changeCityFromTheListTitle() throws Exception {
		MainTabActivity main = launch();
		ShoppingsActivity all = currentTab(main);
		waitFor(() -> shown().size() >= 8);
		all.findViewById(R.id.title_text_center).performClick();
		Intent pick = shadowOf(all).getNextStartedActivity();
		AllCiTies cities = Robolectric.buildActivity(AllCiTies.class, pick).setup().get();
		ListView list = (ListView) cities.findViewById(R.id.list);
		tapRow(list, 1);
		assertEquals("上海", MSystem.selectCity);
		shadowOf(all).receiveResult(pick, 1, shadowOf(cities).getResultIntent());
		waitFor(() -> shown().size() == 1 && shown().get(0).getId().equals("1010"));

		AllCiTies again = Robolectric.buildActivity(AllCiTies.class, pick).setup().get();
		again.findViewById(R.id.all6).performClick();
		assertEquals(row(again, "fu shun") - 1, ((ListView) again.findViewById(R.id.list)).getSelectedItemPosition());
		tapRow((ListView) again.findViewById(R.id.list), row(again, "fu zhou2"));
		assertEquals("抚州", MSystem.selectCity);
		again = Robolectric.buildActivity(AllCiTies.class, pick).setup().get();
		again.findViewById(R.id.relocation).performClick();
		again.findViewById(R.id.rl_current_city).performClick(); // still locating: no city to take
		assertEquals("抚州", MSystem.selectCity);
		TextView current = (TextView) again.findViewById(R.id.current_city);
		waitFor(() -> !current.getText().toString().equals("正在定位..."));
		again.findViewById(R.id.rl_current_city).performClick();
		assertEquals("北京", MSystem.selectCity); // the located city
	}

	/** The row of a city in the full list, after the 15 hot cities. */
	private static int row(AllCiTies cities, String pinyin) {
		// Read from the private pinYinArry field. An unknown pinyin makes indexOf return -1, which
		// yields row 14, the last hot city.
		String[] sorted = org.robolectric.util.ReflectionHelpers.getField(cities, "pinYinArry");
		return 15 + java.util.Arrays.asList(sorted).indexOf(pinyin);
	}

	/**
	 * Opened with from=setting, the screen shows 3 hot cities, and its refresh locates 北京. Hot
	 * city 1 selects 上海, which a freshly built screen then shows as its city name; the all-cities
	 * entry opens AllCiTies.
	 */
	@Test
	public void changeCityScreenFromSettings() throws Exception {
		MainTabActivity main = launch();
		waitFor(() -> MSystem.mLocation != null);
		Intent open = new Intent(main, ChangeCityActivity.class).putExtra("from", "setting");
		ChangeCityActivity change = Robolectric.buildActivity(ChangeCityActivity.class, open).setup().get();
		android.view.ViewGroup hot = (android.view.ViewGroup) change.findViewById(R.id.layout_hot_city);
		waitFor(() -> hot.getChildCount() == 3);
		change.findViewById(R.id.layout_refresh_city).performClick();
		TextView located = (TextView) change.findViewById(R.id.refresh_city);
		waitFor(() -> located.getText().toString().equals("北京"));
		hot.getChildAt(1).performClick();
		assertEquals("上海", MSystem.selectCity);
		change = Robolectric.buildActivity(ChangeCityActivity.class, open).setup().get();
		assertEquals("上海", ((TextView) change.findViewById(R.id.city_name)).getText().toString());
		change.findViewById(R.id.layout_all_city).performClick();
		assertEquals(AllCiTies.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Opens the business districts from the main screen's centre view and expects 3 groups.
	 * Choosing a district narrows the list to 3 deals; choosing another city from the title dialog
	 * later loads that city's 2 groups.
	 */
	@Test
	public void businessDistrictNarrowsTheDeals() throws Exception {
		MainTabActivity main = launch();
		ShoppingsActivity all = currentTab(main);
		waitFor(() -> shown().size() >= 8);
		MainTabActivity.setMoving();
		idle(1000);
		main.findViewById(R.id.centerView).performClick();
		Intent open = shadowOf((android.app.Activity) main).getNextStartedActivity();
		HotPlaceActivity places = Robolectric.buildActivity(HotPlaceActivity.class, open).setup().get();
		ExpandableListView list = (ExpandableListView) places.findViewById(R.id.expandable_list_view);
		waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 3);
		list.expandGroup(1);
		// With only group 1 expanded, flat position 0 is group 0, 1 is group 1 and 2 is group 1's
		// first child, which selects area 111.
		list.performItemClick(null, 2, 0);
		assertEquals("111", MSystem.area);
		MainTabActivity.setMoving();
		idle(1000);
		// Pausing and resuming the tabs makes the current list reload under the new area.
		main.getLocalActivityManager().dispatchPause(false);
		main.getLocalActivityManager().dispatchResume();
		waitFor(() -> shown().size() == 3);
		places.findViewById(R.id.title_btn_right).performClick();
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(0, list.getExpandableListAdapter().getGroupCount()); // the old city's rows go at once
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
	}

	@Test
	public void districtsOfACityPickedByHandBeforeAnyFix() throws Exception {
		// Built with no intent and without launch, so no location fix exists yet; picking a city
		// by hand must still load its 2 district groups.
		HotPlaceActivity places = Robolectric.buildActivity(HotPlaceActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) places.findViewById(R.id.expandable_list_view);
		places.findViewById(R.id.title_btn_right).performClick();
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
	}

	/**
	 * wifi_switch is stored as false first, so the later assertion shows that the connectivity
	 * broadcast, reporting wifi connected, set MSystem.wifi_switch to true. mLocation is cleared
	 * so that the final wait proves a relocation ran.
	 */
	@Test
	public void networkChangeUpdatesImageSwitchAndRelocates() throws Exception {
		MainTabActivity main = launch();
		waitFor(() -> MSystem.mLocation != null);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		main.getSharedPreferences("user", 0).edit().putBoolean("wifi_switch", false).commit();
		MSystem.isLogin(main, 0);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		MSystem.mLocation = null;
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(100);
		assertTrue(MSystem.wifi_switch);
		waitFor(() -> MSystem.mLocation != null);
	}
}
