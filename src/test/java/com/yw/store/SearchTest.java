/*
 * Tests the search screen opened from a tab's search bar: app results, the empty-result page,
 * search history with delete and clear, the hot-word hint and suggestions, ring search with play,
 * download and set, and a cut-off reply. Each test starts StandInServer; open reaches the screen
 * through the 请输入关键词搜索 bar, search types a word and taps search_title_search, and touchAndType
 * touches the edit box first so history and suggestions show before typing. results counts the
 * adapter of the refresh list, and texts collects the shown texts of the window.
 */
package com.yw.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.yw.store.base.YWBasePath;
import com.yw.store.start.Start;
import com.yw.stub.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Before
	public void setUp() {
		StandInServer.start();
	}

	/** From the tab's search bar, as a user opens the search screen. */
	private static Activity open(String tab) throws Exception {
		return Start.tap(Start.tap(Start.launch(MainTabActivity.class), tab), "请输入关键词搜索");
	}

	/** The user touches the search box, which opens history and suggestions, then types. */
	private static void touchAndType(Activity activity, String word) throws Exception {
		// A press and release at the box's top-left corner, both at time t, make a tap.
		View edit = activity.findViewById(R.id.search_title_edit);
		long t = SystemClock.uptimeMillis();
		edit.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		edit.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		// Robolectric reports no focused view by itself; a device reports the touched field.
		Shadows.shadowOf(activity).setCurrentFocus(edit);
		// Settling before typing lets the history and suggestion panel appear; settling after lets
		// suggestions for the typed word load.
		Start.settle(activity, 15);
		Start.type(activity, "search_title_edit", word);
		Start.settle(activity, 5);
	}

	private static Activity search(String tab, String word) throws Exception {
		Activity activity = open(tab);
		Start.type(activity, "search_title_edit", word);
		return Start.tap(activity, "search_title_search");
	}

	private static List<String> texts(Activity activity) {
		return Start.texts(activity.getWindow().getDecorView());
	}

	/**
	 * The result list's adapter count; zero when nothing matched.
	 */
	private static int results(Activity activity) {
		return ((ListView) activity.findViewById(R.id.app_refresh_listview)).getAdapter().getCount();
	}

	@Test
	public void aWordMatchingTwoAppsListsBoth() throws Exception {
		Activity activity = search("游戏", "剑");
		// The word 剑 matches exactly two game titles.
		assertEquals(2, results(activity));
		assertTrue(texts(activity).containsAll(Arrays.asList("仙剑奇缘", "蜀山剑侠")));
	}

	@Test
	public void aWordMatchingNothingShowsTheNoResultPage() throws Exception {
		Activity activity = search("游戏", "没有这个游戏");
		assertEquals(0, results(activity));
		// No result shows the error_no_records view with its message.
		assertTrue(activity.findViewById(R.id.error_no_records).isShown());
		assertTrue(texts(activity).contains("没有搜索到结果哦~"));
	}

	@Test
	public void historyKeepsEachSearchTakesItAgainAndClears() throws Exception {
		Activity activity = open("游戏");
		touchAndType(activity, "剑");
		// Searching records 剑 in history; touching the empty box shows it, and tapping the entry
		// fills the box and searches again with the same two results.
		Start.tap(activity, "search_title_search");
		touchAndType(activity, "");
		Start.tap(activity, "剑");
		assertEquals("剑", ((TextView) activity.findViewById(R.id.search_title_edit)).getText().toString().trim());
		assertEquals(2, results(activity));
		// Clearing history leaves the 暂无搜索记录 text and no entry for 剑.
		touchAndType(activity, "");
		Start.tap(activity, "清除搜索记录");
		touchAndType(activity, "");
		assertTrue(texts(activity).contains("暂无搜索记录"));
		assertFalse(texts(activity).contains("剑"));
	}

	@Test
	public void aDeletedHistoryWordStaysDeleted() throws Exception {
		Activity activity = open("游戏");
		touchAndType(activity, "剑");
		Start.tap(activity, "search_title_search");
		touchAndType(activity, "");
		// Deletes the single history entry, then opens a new search screen, so the check covers
		// what was stored and not only the old panel; trim allows for padded entry text.
		Start.tap(activity, "yw_search_his_del_btn");
		activity = open("游戏");
		touchAndType(activity, "");
		for (String text : texts(activity)) {
			assertFalse(text.trim().equals("剑"));
		}
	}

	@Test
	public void hotWordFillsTheHintAndASuggestionTapSearchesIt() throws Exception {
		Activity activity = open("游戏");
		// Waits for the hot word to arrive; the hint is 搜索 followed by one of three hot titles,
		// whichever is picked.
		Start.settle(activity, 55);
		String hint = String.valueOf(((TextView) activity.findViewById(R.id.search_title_edit)).getHint());
		assertTrue(hint, Arrays.asList("搜索 仙剑奇缘", "搜索 捕鱼达人", "搜索 斗地主").contains(hint));
		touchAndType(activity, "蜀山");
		// Tapping the 蜀山剑侠 suggestion puts the full title in the box and searches it, giving one
		// result.
		Start.tap(activity, "蜀山剑侠");
		assertEquals("蜀山剑侠", ((TextView) activity.findViewById(R.id.search_title_edit)).getText().toString());
		assertEquals(1, results(activity));
	}

	@Test
	public void ringSearchPlaysDownloadsAndOffersToSet() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers a 25000 ms clip for the ring's url so the shadow player can play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://cdn.store.example/ring/7002.mp3"),
				new ShadowMediaPlayer.MediaInfo(25000, 0));
		// Removes an earlier download so the 下载 tap downloads again and the 设置 option follows from
		// it.
		new File(YWBasePath.RDOWNLOADPATH, "夏夜晚风.mp3").delete();
		Activity activity = search("铃声", "夜");
		assertTrue(texts(activity).contains("夏夜晚风") && !texts(activity).contains("春日小调"));
		Start.tap(activity, "夏夜晚风");
		assertTrue(activity.findViewById(R.id.played_time_tv).isShown());
		// Downloads, lets it finish, then opens the set options, which must list all four targets.
		Start.settle(Start.tap(activity, "下载"), 20);
		Start.tap(activity, "设置");
		assertTrue(texts(activity).containsAll(Arrays.asList("来电铃声", "短信铃声", "闹钟铃声", "联系人铃声")));
	}

	@Test
	public void aRingSearchReplyCutShortShowsTheErrorPage() throws Exception {
		HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		cut.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// The JSON wrapper is complete, but the XML in data breaks off inside the second
				// item; the declared length equals the bytes sent, so the client gets the whole
				// cut text.
				byte[] body = ("{\"status\":1,\"desc\":\"\",\"data\":\"<root><total>2</total><page>1</page><pagesize>20</pagesize>"
						+ "<item><id>7002</id><title>夏夜晚风</title><download_src>http://cdn.store.example/ring/7002.mp3</download_src>"
						+ "<version>25</version><softsize>48K</softsize><download_num>2876</download_num></item><item><id>70\"}").getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		cut.start();
		Activity activity = open("铃声");
		Start.type(activity, "search_title_edit", "夜");
		String port = System.getProperty("http.proxyPort");
		// Only the search tap goes through the cut server; the finally block restores the proxy
		// port and stops the server even if the tap throws.
		System.setProperty("http.proxyPort", String.valueOf(cut.getAddress().getPort()));
		try {
			activity = Start.tap(activity, "search_title_search");
		} finally {
			System.setProperty("http.proxyPort", port);
			cut.stop(0);
		}
		// The whole reply is refused: the network error page shows and not even the complete first
		// ring is listed.
		assertTrue(texts(activity).contains("网络不给力，请检查网络后重试"));
		assertFalse(texts(activity).contains("夏夜晚风"));
	}
}
