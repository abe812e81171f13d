/*
 * Drives the search screens against the backend: the search home screen takes a keyword, records
 * it in the user's preferences and starts the results screen, which fills its list from the
 * server's search. openSearch builds the home screen from the intent the deals tab starts, search
 * types a keyword, clicks and hands back whatever intent followed, and results reads the results
 * screen's list by reflection. Results arrive off the main thread, so tests wait on a condition
 * instead of asserting at once.
 */
package cn.lordalio.tuangou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import backend.Backend;
import cn.lordalio.tuangou.domain.Shop;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class SearchTest extends AppTestBase {

	/**
	 * Builds the main screen, clicks the deals tab's right title button and builds the search home
	 * screen from the intent that click started; every test starts here.
	 */
	private HomeActivity openSearch() throws Exception {
		MainTabActivity main = launch();
		ShoppingsActivity all = currentTab(main);
		all.findViewById(R.id.title_btn_right2).performClick();
		return Robolectric.buildActivity(HomeActivity.class, shadowOf(all).getNextStartedActivity()).setup().get();
	}

	/**
	 * Returns null when the click started nothing, which is how the empty-keyword case is told
	 * apart below.
	 */
	private static Intent search(HomeActivity home, String word) {
		((EditText) home.findViewById(R.id.search_content)).setText(word);
		home.findViewById(R.id.search_btn).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	private static List<Shop> results(SearchActivity results) {
		// Reads the private field dataSource, so renaming that field breaks every test that counts
		// results.
		return org.robolectric.util.ReflectionHelpers.getField(results, "dataSource");
	}

	@Test
	public void keywordSearchListsMatchingDeals() throws Exception {
		HomeActivity home = openSearch();
		Intent open = search(home, "电影");
		SearchActivity results = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
		// The backend's search keeps a deal whose title or shop name holds the keyword; the loop
		// checks that both matches hold it in the title.
		waitFor(() -> results(results).size() == 2);
		for (Shop shop : results(results)) {
			assertTrue(shop.getTitle().contains("电影"));
		}
		// With no matching deal the backend's page() throws 404 and answers an unsuccessful
		// envelope, which the screen reports with a toast instead of rows.
		Robolectric.buildActivity(SearchActivity.class, search(home, "潜水")).setup();
		waitFor(() -> "亲,没有您要的结果!".equals(ShadowToast.getTextOfLatestToast()));
		// An empty box starts no activity and only shows the prompt toast.
		assertTrue(search(home, "") == null);
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void historyKeepsSearchesAndSearchesThemAgain() throws Exception {
		HomeActivity home = openSearch();
		search(home, "火锅");
		search(home, "自助餐");
		// History is one preference string, newest first, with each entry followed by a slash.
		assertEquals("自助餐/火锅/", home.getSharedPreferences("user", 0).getString("recordSearh", ""));
		search(home, "助餐"); // the end of a longer entry stays a search of its own
		assertEquals("助餐/自助餐/火锅/", home.getSharedPreferences("user", 0).getString("recordSearh", ""));
		// Searching an entry again moves it to the front instead of adding a duplicate, so three
		// rows remain.
		search(home, "自助餐");
		assertEquals("自助餐/助餐/火锅/", home.getSharedPreferences("user", 0).getString("recordSearh", ""));
		ListView history = (ListView) home.findViewById(R.id.search_record);
		assertEquals(3, history.getAdapter().getCount());
		// Row 2 is the oldest entry, so tapping it starts a search for that keyword again.
		tapRow(history, 2);
		assertEquals("火锅", shadowOf(home).getNextStartedActivity().getStringExtra("keyword"));
	}

	@Test
	public void failedSearchIsRetriedFromItsFooter() throws Exception {
		HomeActivity home = openSearch();
		// The port is kept so the restarted backend answers at the address the tuangou.api
		// property already names.
		int port = backend.port();
		backend.stop();
		SearchActivity results = Robolectric.buildActivity(SearchActivity.class, search(home, "电影")).setup().get();
		// load_two is the list footer that turns visible when loading fails; clicking it repeats
		// the request.
		android.view.View retry = org.robolectric.util.ReflectionHelpers.getField(results, "load_two");
		waitFor(() -> retry.getVisibility() == android.view.View.VISIBLE);
		backend = Backend.start(port);
		retry.performClick();
		waitFor(() -> results(results).size() == 2);
	}

	@Test
	public void hotWordsListAndSearch() throws Exception {
		HomeActivity home = openSearch();
		((RadioButton) home.findViewById(R.id.search_remen)).setChecked(true);
		ListView words = (ListView) home.findViewById(R.id.search_record);
		// Checking the radio button switches the same list view from history to hot words, which
		// arrive asynchronously.
		waitFor(() -> words.getAdapter().getCount() == 6);
		tapRow(words, 2);
		assertEquals("电影", shadowOf(home).getNextStartedActivity().getStringExtra("keyword"));
	}

	@Test
	public void voiceInputFillsTheBox() throws Exception {
		// The property supplies the recognised text; the trailing full stop is expected to be gone
		// from the box, and finally clears the property so no other test sees it.
		System.setProperty("iflytek.text", "火锅。");
		try {
			HomeActivity home = openSearch();
			home.findViewById(R.id.img_microphone).performClick();
			assertEquals("火锅", ((TextView) home.findViewById(R.id.search_content)).getText().toString());
		} finally {
			System.clearProperty("iflytek.text");
		}
	}

	@Test
	public void resultsOpenAndCollectDeals() throws Exception {
		HomeActivity home = openSearch();
		SearchActivity results = Robolectric.buildActivity(SearchActivity.class, search(home, "套餐")).setup().get();
		waitFor(() -> results(results).size() == 3);
		ListView list = (ListView) results.findViewById(R.id.lv_shops);
		tapRow(list, 0);
		// Tapping a row opens the deal screen with that row's deal id in the shopid extra.
		assertEquals(results(results).get(0).getId(), shadowOf(results).getNextStartedActivity().getStringExtra("shopid"));

		// getView with no convertView builds a fresh row for position 0, so its like button can be
		// clicked without laying out the list.
		list.getAdapter().getView(0, null, list).findViewById(R.id.like).performClick();
		waitFor(() -> results(results).get(0).getIs_collected());
		// The backend's doing request collects on action 1 and removes on action 2, so the two
		// clicks must send one of each.
		assertTrue(backend.requestsSeen().contains("action=1"));
		list.getAdapter().getView(0, null, list).findViewById(R.id.like).performClick();
		waitFor(() -> !results(results).get(0).getIs_collected());
		assertTrue(backend.requestsSeen().contains("action=2"));
	}
}
