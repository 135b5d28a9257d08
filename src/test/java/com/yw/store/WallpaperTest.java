/*
 * Tests the wallpaper tab: its two-a-row catalogue list, the error page for a cut-off reply, the
 * one-page rule for replies without page size, setting a wallpaper in full or cropped, and saving
 * and deleting a downloaded one. setUp starts StandInServer and reports external storage as
 * mounted. browser opens the first wallpaper of the list in ImageBrowserActivity, and wallpaper
 * polls the shadow WallpaperManager because the bitmap may arrive after the tap returns.
 */
package com.yw.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.yw.store.base.YWBasePath;
import com.yw.store.cropimage.WallpaperCropActivity;
import com.yw.store.fragactivity.ImageBrowserActivity;
import com.yw.store.fragactivity.WallPaperDownloadEditActivity;
import com.yw.store.service.http.YWWPListResType;
import com.yw.store.start.Start;
import com.yw.stub.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

	@Before
	public void setUp() {
		StandInServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static Activity browser() throws Exception {
		// icon_1 is the left image of the first row; the screen's first text must be the 壁纸 title.
		Activity browser = Start.tap(Start.tap(Start.launch(null), "壁纸"), "icon_1");
		assertEquals(ImageBrowserActivity.class, browser.getClass());
		assertEquals("壁纸", Start.texts(browser.getWindow().getDecorView()).get(0));
		return browser;
	}

	private static Bitmap wallpaper(Activity activity) throws Exception {
		WallpaperManager manager = WallpaperManager.getInstance(RuntimeEnvironment.getApplication());
		// Settles one step at a time, up to 50 times, until the system wallpaper is set; returns
		// null if it never is.
		for (int i = 0; i < 50 && shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM) == null; i++) {
			Start.settle(activity, 1);
		}
		return shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM);
	}

	@Test
	public void tabListsTheCataloguesWallpapersTwoARow() throws Exception {
		Activity tab = Start.tap(Start.launch(null), "壁纸");
		ListView list = (ListView) tab.findViewById(R.id.app_refresh_listview);
		// The adapter must report 8; getChildAt skips the header views to reach the first
		// wallpaper row, whose two images carry thumbnail urls ending in 9001 and 9002.
		assertEquals(8, list.getAdapter().getCount());
		View row = list.getChildAt(list.getHeaderViewsCount());
		assertTrue(((String) row.findViewById(R.id.icon_1).getTag(R.layout.wallpaper_list_item_2)).endsWith("/wp/t/9001.png"));
		assertTrue(((String) row.findViewById(R.id.icon_2).getTag(R.layout.wallpaper_list_item_2)).endsWith("/wp/t/9002.png"));
	}

	@Test
	public void tabListReplyCutShortShowsTheErrorPage() throws Exception {
		HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		cut.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// The XML declares 16 items but breaks off inside the third; the length header
				// matches the bytes sent, so the cut lies in the content itself.
				byte[] body = ("<root><total>16</total><page>1</page><pagesize>16</pagesize><item><id>9001</id><title>A</title></item>"
						+ "<item><id>9002</id><title>B</title></item><item><id>90").getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		cut.start();
		Activity tab = Start.launch(null);
		String port = System.getProperty("http.proxyPort");
		// Only the tab tap's request goes to the cut server; the port and server are restored in
		// finally.
		System.setProperty("http.proxyPort", String.valueOf(cut.getAddress().getPort()));
		try {
			tab = Start.tap(tab, "壁纸");
		} finally {
			System.setProperty("http.proxyPort", port);
			cut.stop(0);
		}
		assertTrue(Start.texts(tab.getWindow().getDecorView()).contains("网络不给力，请检查网络后重试"));
	}

	@Test
	public void aListReplyWithoutPageSizeIsOnePage() throws Exception {
		YWWPListResType reply = new YWWPListResType();
		// A total with no page or pagesize element must count as the last page.
		reply.setResListData("<root><total>0</total></root>");
		assertTrue(reply.isLast());
	}

	@Test
	public void setAsWallpaperPutsTheFullImageIntoWallpaperManager() throws Exception {
		Activity browser = browser();
		Start.tap(browser, "设为壁纸");
		Bitmap set = wallpaper(browser);
		assertNotNull(set);
		// Set as wallpaper puts the full 480 by 800 image in place, not a screen-sized crop, and
		// keeps a copy named 9001.png in the wallpaper download folder.
		assertEquals(480, set.getWidth());
		assertEquals(800, set.getHeight());
		assertTrue(new File(YWBasePath.WDOWNLOADPATH + "9001.png").exists());
	}

	@Test
	public void cropSetsABitmapOfTheScreensSize() throws Exception {
		Activity crop = Start.tap(browser(), "裁剪");
		assertEquals(WallpaperCropActivity.class, crop.getClass());
		// Cropping scales to the screen, so the set bitmap must match the display's width and
		// height in pixels.
		Start.tap(crop, "wallpaper_set");
		Bitmap set = wallpaper(crop);
		DisplayMetrics dm = crop.getResources().getDisplayMetrics();
		assertEquals(dm.widthPixels, set.getWidth());
		assertEquals(dm.heightPixels, set.getHeight());
	}

	@Test
	public void savedWallpaperIsListedAsDownloadedAndCanBeDeleted() throws Exception {
		File file = new File(YWBasePath.WDOWNLOADPATH + "9002.png");
		// Deleted first so the later existence check proves the save; page 1 of the pager is the
		// second wallpaper, 9002.
		file.delete();
		Activity browser = browser();
		((ViewPager) browser.findViewById(R.id.pager)).setCurrentItem(1);
		Start.tap(browser, "保存");
		// Polls up to 50 settle steps for the save to write the file.
		for (int i = 0; i < 50 && !file.exists(); i++) {
			Start.settle(browser, 1);
		}
		assertTrue(file.exists());
		Activity tab = Start.tap(browser, "返回");
		Activity downloaded = Start.tap(tab, "wallpaper_bar_right");
		assertEquals(WallPaperDownloadEditActivity.class, downloaded.getClass());
		// 选择 turns on selection; the saved image's view is found by its file-name tag, then
		// deleted.
		Start.tap(downloaded, "选择");
		downloaded.getWindow().getDecorView().findViewWithTag("9002.png").performClick();
		Start.tap(downloaded, "wallpaper_delete");
		assertFalse(file.exists());
	}
}
