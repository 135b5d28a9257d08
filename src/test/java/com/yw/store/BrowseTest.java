/*
 * Robolectric tests of the store's browsing screens: the game list with paging and
 * pull-to-refresh, the error page, the search bar's hot words, recommended cards and lists, home
 * ads and the sort list. Expected values come from the /stubs/catalogue.txt resource, whose
 * pipe-separated records catalogue() selects by kind and one field. Views are driven through
 * Start's helpers plus local drag, click and search-by-text helpers. Two tests point
 * http.proxyPort at a closed port or a local server to make requests fail, and restore it in a
 * finally block.
 */
package com.yw.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.yw.store.fragactivity.AppSearchFragmentActivity;
import com.yw.store.fragactivity.AppSortListActivity;
import com.yw.store.fragment.adapter.YWAdAdapter;
import com.yw.store.frame.YWRefreshListView;
import com.yw.store.receiver.YWReceiverBase;
import com.yw.store.start.Start;
import com.yw.store.utils.SwitchActivity;
import com.yw.stub.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	@Before
	public void setUp() {
		StandInServer.start();
		// External storage is reported as mounted for every test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Catalogue records of a kind whose field equals the value, in catalogue order. */
	private static List<String[]> catalogue(String kind, int field, String value) throws Exception {
		// Reads the resource as UTF-8; each line splits on "|" with field 0 naming the kind, e.g.
		// catalogue("app", 2, "69") returns every app record whose third field is "69".
		BufferedReader in = new BufferedReader(new InputStreamReader(BrowseTest.class.getResourceAsStream("/stubs/catalogue.txt"), "UTF-8"));
		List<String[]> rows = new ArrayList<String[]>();
		for (String line; (line = in.readLine()) != null;) {
			String[] r = line.split("\\|");
			// A null value matches every record of the kind.
			if (r[0].equals(kind) && (value == null || r[field].equals(value))) {
				rows.add(r);
			}
		}
		in.close();
		return rows;
	}

	/**
	 * Titles (field 3) of the apps in one category, in catalogue order.
	 */
	private static List<String> titles(String category) throws Exception {
		List<String> titles = new ArrayList<String>();
		for (String[] app : catalogue("app", 2, category)) {
			titles.add(app[3]);
		}
		return titles;
	}

	private static List<String> texts(View view) {
		return Start.texts(view);
	}

	/** A finger drags the view by dx, dy pixels from its edge and lets go. */
	private static void drag(Activity activity, View view, int dx, int dy) throws Exception {
		long t = SystemClock.uptimeMillis();
		// The finger starts 20 px from the edge it moves away from, e.g. dy = -400 starts at
		// height - 20 so the whole upward drag fits; a zero offset starts at the centre.
		float x = dx < 0 ? view.getWidth() - 20 : dx > 0 ? 20 : view.getWidth() / 2f;
		float y = dy < 0 ? view.getHeight() - 20 : dy > 0 ? 20 : view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves of a tenth of the offset each, 30 ms apart, with the release at 330 ms.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y + dy * i / 10f, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		// Lets the list or pager react to the gesture before returning.
		Start.settle(activity, 20);
	}

	/** The shown view with that id on screen (the game tab's current page). */
	private static View onScreen(View view, int id) {
		if (view.getId() == id && view.isShown()) {
			int[] at = new int[2];
			view.getLocationOnScreen(at);
			// Only a copy whose on-screen x lies in [0, width) counts, so a pager page pushed off
			// to the side (x = width or more, or negative) is skipped.
			return at[0] >= 0 && at[0] < view.getWidth() ? view : null;
		}
		// Depth-first: the first match in child order wins, and null means none is on screen.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = onScreen(((ViewGroup) view).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static YWRefreshListView gameList(Activity activity) {
		return (YWRefreshListView) onScreen(activity.getWindow().getDecorView(), R.id.app_refresh_listview);
	}

	private static List<String> names(List<Map<String, Object>> rows) {
		List<String> names = new ArrayList<String>();
		for (Map<String, Object> row : rows) {
			// Each row of a list adapter keeps its title under "appName".
			names.add((String) row.get("appName"));
		}
		return names;
	}

	private static View dialogView(Activity activity, String tag) {
		// The content view of the dialog fragment shown with that tag.
		return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	private static void click(View root, String text) {
		View view = find(root, text);
		// Climbs from the matching text to the nearest clickable ancestor, since the text itself
		// may not take clicks.
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static View find(View view, String text) {
		// Depth-first search for the first TextView whose text equals the given one exactly.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void gameListShowsTheCategoryPagesToItsLastAppAndRefreshes() throws Exception {
		Activity a = Start.tap(Start.launch(MainTabActivity.class), "游戏");
		YWRefreshListView list = gameList(a);
		List<String> apps = titles("69");
		// The first page holds the category's first 20 apps.
		assertEquals(apps.subList(0, 20), names(list.getAdapter().getDataList()));
		// At most ten upward drags, stopping once the last row is visible; each one at the end
		// loads the next page.
		for (int i = 0; i < 10 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			drag(a, list, 0, -400);
		}
		assertEquals(apps, names(list.getAdapter().getDataList()));
		// The list stops offering a next page once every catalogue app in the category is loaded.
		assertFalse(list.getAdapter().canLoadNextPage());
		list.setSelection(0);
		Start.settle(a, 5);
		// Pulling down from the top refreshes the list back to its first 20 apps.
		drag(a, list, 0, 400);
		assertEquals(apps.subList(0, 20), names(list.getAdapter().getDataList()));
	}

	@Test
	public void failedRequestShowsTheErrorPageAndRetryLoads() throws Exception {
		Activity a = Start.launch(MainTabActivity.class);
		String port = System.getProperty("http.proxyPort");
		// Binding port 0 gets a free port, and closing it at once leaves nothing listening there,
		// so requests sent through that proxy fail.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			a = Start.tap(a, "游戏");
		} finally {
			// Put back straight after the tab opens, so only its first request fails and the retry
			// goes through.
			System.setProperty("http.proxyPort", port);
		}
		View error = onScreen(a.getWindow().getDecorView(), R.id.pp_network_error);
		assertTrue(texts(error).contains("网络不给力，请检查网络后重试"));
		// The retry button loads the category's first page.
		click(error, "重新加载");
		Start.settle(a, 20);
		assertEquals(titles("69").subList(0, 20), names(gameList(a).getAdapter().getDataList()));
	}

	@Test
	public void replyThatDoesNotParseShowsTheErrorPage() throws Exception {
		HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		broken.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// Status 200 with a non-numeric total, so the reply arrives but fails to parse.
				byte[] body = "<root><total>x</total></root>".getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		broken.start();
		Activity a = Start.launch(MainTabActivity.class);
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(broken.getAddress().getPort()));
		try {
			a = Start.tap(a, "游戏");
			assertTrue(onScreen(a.getWindow().getDecorView(), R.id.pp_network_error) != null);
			// After the failure the loading image is gone from screen and only the error page
			// shows.
			assertTrue(onScreen(a.getWindow().getDecorView(), R.id.pp_loading_image) == null);
			// The recommend tab shows the same error page for the unparseable reply.
			a = Start.tap(a, "推荐");
			assertTrue(a.findViewById(R.id.pp_network_error).isShown());
			assertFalse(a.findViewById(R.id.pp_loading).isShown());
		} finally {
			System.setProperty("http.proxyPort", port);
			broken.stop(0);
		}
	}

	@Test
	public void searchBarRotatesHotWordsAndSearchesTheShownOne() throws Exception {
		Activity a = Start.settle(Start.tap(Start.launch(MainTabActivity.class), "游戏"), 40);
		// The hint is "搜索 " followed by a hot word.
		String hint = String.valueOf(((TextView) a.findViewById(R.id.header_search_title_text)).getHint());
		List<String> words = new ArrayList<String>();
		for (String[] hot : catalogue("hot", 1, "page_head")) {
			words.add(hot[2]);
		}
		// substring(3) drops the three-character prefix, e.g. "搜索 X" gives "X", which must be one
		// of the page_head hot words.
		assertTrue(hint, hint.startsWith("搜索 ") && words.contains(hint.substring(3)));
		a = Start.tap(a, "header_search_title_search");
		assertEquals(AppSearchFragmentActivity.class, a.getClass());
		// Searching from the bar passes the hinted word as the keyword extra.
		assertEquals(hint.substring(3), a.getIntent().getStringExtra("keyword"));
	}

	@Test
	public void recommendCardsPageOpenDetailsAndQueueTheDownload() throws Exception {
		// A finger's taps keep the screen in touch mode, where the arrows page the cards.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		Activity a = Start.tap(Start.launch(MainTabActivity.class), "推荐");
		// Field 1 of the first recommend record is a comma-separated list of app ids, one per
		// card.
		String[] ids = catalogue("recommend", 0, null).get(0)[1].split(",");
		String[] second = catalogue("app", 1, ids[1]).get(0);
		ViewPager pager = (ViewPager) a.findViewById(R.id.recommend_viewpager);
		assertEquals(ids.length, pager.getAdapter().getCount());
		// On the first card the left arrow is hidden; after paging right to card 1 it shows.
		assertFalse(a.findViewById(R.id.left_button).isShown());
		a = Start.tap(a, "right_button");
		assertEquals(1, pager.getCurrentItem());
		assertTrue(a.findViewById(R.id.left_button).isShown());
		// Tapping the second card's title opens its details dialog, which shows the app's title
		// and fields 4 and 10.
		a = Start.tap(a, second[3]);
		assertTrue(texts(dialogView(a, "details_dialog")).containsAll(Arrays.asList(second[3], second[4], second[10])));
		a = Start.tap(a, "back");
		// The down button queues a download by broadcast.
		a.findViewById(R.id.down_button).performClick();
		Intent queued = null;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// Keeps the last YWDOWNLOAD_RECORD broadcast, so an earlier one cannot satisfy the
			// checks.
			queued = YWReceiverBase.YWDOWNLOAD_RECORD.equals(sent.getAction()) ? sent : queued;
		}
		assertEquals(second[3], queued.getStringExtra("dName"));
		// The download URL is built from field 6 of the app record.
		assertEquals("http://cdn.store.example/apk/" + second[6] + ".apk", queued.getStringExtra("dUrl"));
	}

	@Test
	public void recommendListDialogShowsNewestFirstAndToolSearchesTheApp() throws Exception {
		Activity a = Start.tap(Start.launch(MainTabActivity.class), "推荐");
		String[] ids = catalogue("recommend", 0, null).get(0)[1].split(",");
		List<String> dates = new ArrayList<String>();
		for (String id : ids) {
			dates.add(catalogue("app", 1, id).get(0)[9]);
		}
		// Field 9 holds yyyy-mm-dd dates, so sorting the strings in reverse gives the newest
		// first.
		Collections.sort(dates, Collections.reverseOrder());
		a = Start.tap(a, "精品推荐 ▼");
		List<String> shown = new ArrayList<String>();
		for (String text : texts(dialogView(a, "dialog"))) {
			// Only the date texts are kept, in the order the dialog shows them.
			if (text.matches("\\d{4}-\\d\\d-\\d\\d")) {
				shown.add(text);
			}
		}
		assertEquals(dates, shown);
		String first = catalogue("app", 1, ids[0]).get(0)[3];
		click(dialogView(a, "dialog"), first);
		a = Start.settle(a, 20);
		assertTrue(texts(dialogView(a, "details_dialog")).contains(first));
		// Two backs close the details and return to where the search button is shown.
		a = Start.tap(Start.tap(a, "back"), "back");
		// Searching related games passes the first recommended app's title as the keyword.
		a = Start.tap(a, "搜索相关游戏");
		assertEquals(AppSearchFragmentActivity.class, a.getClass());
		assertEquals(first, a.getIntent().getStringExtra("keyword"));
	}

	@Test
	public void homeAdsPageTheAdListAndOpenTheirAppOrCategory() throws Exception {
		Activity a = Start.launch(MainTabActivity.class);
		// Ads shown in the home pager are the "ad" records whose field 1 is "mcenter".
		List<String[]> ads = catalogue("ad", 1, "mcenter");
		ViewPager pager = (ViewPager) a.findViewById(R.id.ad_pager);
		List<View> pages = ((YWAdAdapter) pager.getAdapter()).mADList;
		assertEquals(ads.size(), pages.size());
		String[] app = null, category = null;
		for (String[] ad : ads) {
			// app is the first ad of type 1 (opens an app) and category the last of type 2 (opens
			// a category).
			app = app == null && ad[5].equals("1") ? ad : app;
			category = ad[5].equals("2") ? ad : category;
		}
		pages.get(ads.indexOf(app)).performClick();
		a = Start.settle(a, 20);
		// The ad's link is split on "/" and "."; the second-to-last piece is the app id, e.g.
		// "x/101.html" gives "101".
		String[] link = app[4].split("[/.]");
		assertTrue(texts(dialogView(a, "details_dialog")).contains(catalogue("app", 1, link[link.length - 2]).get(0)[3]));
		a = Start.tap(a, "back");
		// The current item is taken modulo the page count because the pager's position can run
		// past the list.
		View shown = pages.get(pager.getCurrentItem() % pages.size());
		// Drags left at most once per ad until the shown page's tag carries the category ad's
		// title.
		for (int i = 0; i < ads.size() && !category[2].equals(((Map<?, ?>) shown.getTag()).get("adTitle")); i++) {
			drag(a, pager, -200, 0);
			shown = pages.get(pager.getCurrentItem() % pages.size());
		}
		shown.performClick();
		a = Start.settle(a, 20);
		assertEquals(AppSortListActivity.class, a.getClass());
		assertEquals(category[2], a.getIntent().getStringExtra("name"));
		// The category id is the fifth "/"-separated piece of the ad's link.
		assertEquals(category[4].split("/")[4], a.getIntent().getStringExtra("id"));
	}

	@Test
	public void sortListShowsTheCategoryAndPagesToItsLastApp() throws Exception {
		Activity a = Start.launch(MainTabActivity.class);
		// Opens the sort list for category 69 as the app's own code does.
		SwitchActivity.startSecondLevelActivity(a, new Intent(a, AppSortListActivity.class)
				.putExtra("id", "69").putExtra("name", "国产游戏"));
		a = Start.settle(a, 20);
		View scroll = a.findViewById(R.id.pp_app_iso_scrollview);
		List<String> apps = titles("69");
		// At most ten drags, stopping once the category's last title is on screen.
		for (int i = 0; i < 10 && !texts(scroll).contains(apps.get(apps.size() - 1)); i++) {
			drag(a, scroll, 0, -400);
		}
		List<String> shown = new ArrayList<String>(texts(scroll));
		// Keeps only the app titles among all shown texts, in screen order, so the whole category
		// must show in catalogue order.
		shown.retainAll(apps);
		assertEquals(apps, shown);
		assertTrue(texts(a.getWindow().getDecorView()).contains("国产游戏"));
	}
}
