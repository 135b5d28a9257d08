/*
 * Exercises the ring tab through Robolectric: category ring lists, playing and pausing a row,
 * downloading a ring and setting it as ringtone, alarm or contact ring, the pinyin-indexed contact
 * list with its side bar, and the IndexListView section bar. setUp starts StandInServer, registers
 * StandInProviders, reports external storage as mounted and empties the ring download folder, so
 * each test sees only the files it writes with ringFile. The tab field holds the current activity;
 * category, contacts, waitFor and several tests replace it as navigation moves on, and path
 * queries through its content resolver. find, row and waitFor locate views by their shown text
 * inside dialogs and lists.
 */
package com.yw.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.ContactsContract.Contacts;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.yw.store.activity.ContactRingSettingActivity;
import com.yw.store.base.YWBasePath;
import com.yw.store.fragactivity.RingDownloadEditActivity;
import com.yw.store.ringhelper.ContactsSortModel;
import com.yw.store.ringhelper.SideBar;
import com.yw.store.service.http.YWRingListResType;
import com.yw.store.start.Start;
import com.yw.store.widget.IndexListView;
import com.yw.stub.StandInProviders;
import com.yw.stub.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RingTest {
	/**
	 * The activity the test is on now; helpers reassign it after each step because Start.settle
	 * and Start.tap return the activity to continue with.
	 */
	private Activity tab;

	@Before
	public void setUp() {
		StandInServer.start();
		StandInProviders.register();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// listFiles gives null while the folder does not exist, which the loop condition checks
		// before indexing.
		File[] rings = new File(YWBasePath.RDOWNLOADPATH).listFiles();
		for (int i = 0; rings != null && i < rings.length; i++) {
			rings[i].delete();
		}
	}

	/** The ring list dialog of a category of the ring tab. */
	private View category(String name) throws Exception {
		tab = Start.tap(Start.tap(Start.launch(null), "铃声"), name);
		// A tapped category opens its ring list in a dialog, so the latest dialog's decor view is
		// the root to search.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/**
	 * Depth-first search in child order for a TextView whose text equals the given text exactly;
	 * returns the first match, or null when none lies below view.
	 */
	private static TextView find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The text once it shows under the root (downloads and file lists finish in the background). */
	private TextView waitFor(View root, String text) throws Exception {
		// Settles the tab one step at a time, up to 200 times, until the text appears; after that
		// it returns the search result, which is null if the text never showed.
		for (int i = 0; i < 200 && find(root, text) == null; i++) {
			tab = Start.settle(tab, 1);
		}
		return find(root, text);
	}

	/** The list row (ring or contact) that shows the text. */
	private static View row(View root, String text) {
		// Climbs from the matched text to a view tagged with R.id.rl_play or to a direct child of
		// a ListView; the text must be present, since a null from find fails at the first getTag.
		View view = find(root, text);
		while (view.getTag(R.id.rl_play) == null && !(view.getParent() instanceof ListView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	/** Lays the view out as a 480 by 120 pixel screen part would. */
	private static void layOut(View view) {
		// Exact measure specs force the size whatever the layout parameters say, so touch
		// coordinates in the tests land on known positions.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 120);
	}

	private static File ringFile(String name) throws Exception {
		// Creates the download folder when needed and writes 4096 zero bytes under the given name,
		// replacing any earlier file.
		new File(YWBasePath.RDOWNLOADPATH).mkdirs();
		File file = new File(YWBasePath.RDOWNLOADPATH + name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[4096]);
		out.close();
		return file;
	}

	/** The file path the media store holds for a ringtone uri. */
	private String path(Uri uri) {
		// Reads the _data column of the first row; null when the uri matches no row.
		Cursor c = tab.getContentResolver().query(uri, new String[] { "_data" }, null, null, null);
		String path = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return path;
	}

	private static int playedSeconds(View row) {
		String text = ((TextView) row.findViewById(R.id.played_time_tv)).getText().toString();
		// Takes characters 3 and 4 of the played-time text; for a text starting 00:07 that is 07,
		// so 7 seconds. Minutes are not read.
		return Integer.parseInt(text.substring(3, 5));
	}

	@Test
	public void aCategoryListsItsRings() throws Exception {
		List<String> texts = Start.texts(category("流行金曲"));
		// The dialog shows the category title, its ring count, each ring title and a duration,
		// while a ring from another category must be absent; the texts list is the failure
		// message.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("流行金曲", "3首", "春日小调", "夏夜晚风", "青春纪念", "00:30s")));
		assertFalse(texts.contains("武侠主题曲"));
	}

	@Test
	public void aRingListReplyWithoutPageSizeIsOnePage() throws Exception {
		YWRingListResType reply = new YWRingListResType();
		// A reply with a total but no page or pagesize element must count as the last page.
		reply.setResListData("<root><total>0</total></root>");
		assertTrue(reply.isLast());
	}

	@Test
	public void theIndexListViewsBarJumpsToTheTouchedSection() throws Exception {
		final String[] names = { "Alice", "Amy", "Ben", "Bob", "Carl", "Cora", "Dan", "Dora", "Will", "Zoe" };
		final String[] sections = { "A", "B", "C", "D", "W", "Z" };
		// A local adapter over ten names already in letter order, with six section letters.
		class Indexed extends ArrayAdapter<String> implements SectionIndexer {
			Indexed() {
				super(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, names);
			}

			public Object[] getSections() {
				return sections;
			}

			public int getPositionForSection(int section) {
				// Scans forward to the first name starting with the section letter; section 3, D,
				// passes Alice, Amy, Ben, Bob, Carl and Cora and returns 6, Dan.
				int position = 0;
				while (!names[position].startsWith(sections[section])) {
					position++;
				}
				return position;
			}

			public int getSectionForPosition(int position) {
				// Maps a position back through its first letter; position 8, Will, gives W at
				// index 4.
				return Arrays.asList(sections).indexOf(names[position].substring(0, 1));
			}
		}
		IndexListView list = new IndexListView(RuntimeEnvironment.getApplication());
		list.setAdapter(new Indexed());
		layOut(list);
		// x 475 lies at the right edge of the 480-pixel width; y is 120 × 3.5 / 6 = 70, inside the
		// band from 60 to 80.
		long t = SystemClock.uptimeMillis();
		// The six sections share the bar's height; the touch is in the fourth, D.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 475, 120 * 3.5f / 6, 0));
		// A second layout pass applies the jump, after which the first visible item must be Dan,
		// position 6.
		layOut(list);
		assertEquals("Dan", list.getItemAtPosition(list.getFirstVisiblePosition()));
	}

	@Test
	public void aRowPlaysPausesAndResumesWhereItPaused() throws Exception {
		// Gives the shadow media player a 25000 ms clip for the ring's url so it can prepare and
		// play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://cdn.store.example/ring/7002.mp3"),
				new ShadowMediaPlayer.MediaInfo(25000, 0));
		View row = row(category("流行金曲"), "夏夜晚风");
		// The first click plays; after settling, the shown time must have reached at least 2
		// seconds.
		row.performClick();
		Start.settle(tab, 30);
		int played = playedSeconds(row);
		assertTrue("played " + played, played >= 2);
		// The second click pauses, so a longer settle must leave the played seconds unchanged.
		row.performClick();
		Start.settle(tab, 50);
		assertEquals(played, playedSeconds(row));
		// The third click resumes from the paused position: the time must move forward, not
		// restart, and by no more than 3 seconds.
		row.performClick();
		Start.settle(tab, 20);
		assertTrue("resumed at " + playedSeconds(row), playedSeconds(row) > played && playedSeconds(row) <= played + 3);
	}

	@Test
	public void aDownloadedRingSetAsRingtoneIsTheDefaultRingtone() throws Exception {
		View row = row(category("流行金曲"), "春日小调");
		// The same button downloads first and, once the row shows 设置, opens the set options on the
		// next click.
		View button = row.findViewById(R.id.ring_item_download_btn);
		button.performClick();
		waitFor(row, "设置");
		button.performClick();
		find(row, "来电铃声").performClick();
		// The default ringtone uri is resolved through the media store to its file, which must be
		// the download folder plus the ring title and .mp3.
		Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(tab, RingtoneManager.TYPE_RINGTONE);
		assertEquals(YWBasePath.RDOWNLOADPATH + "春日小调.mp3", path(ringtone));
	}

	/** The contact ring screen, opened from the set panel of the downloaded ring, over the given contacts. */
	private ListView contacts(String... names) throws Exception {
		// One ContentValues is reused; each put replaces the name before the next insert, so one
		// contact is added per name.
		ContentValues values = new ContentValues();
		for (String name : names) {
			values.put(Contacts.DISPLAY_NAME, name);
			RuntimeEnvironment.getApplication().getContentResolver().insert(Contacts.CONTENT_URI, values);
		}
		// Callers write a ring with ringFile first, so the downloaded list has an entry whose 设置
		// button can be waited for.
		tab = Start.launch(RingDownloadEditActivity.class);
		waitFor(tab.getWindow().getDecorView(), "设置");
		tab = Start.tap(Start.tap(tab, "设置"), "联系人铃声");
		assertEquals(ContactRingSettingActivity.class, tab.getClass());
		return (ListView) tab.findViewById(R.id.contact_list);
	}

	@Test
	public void contactsAreGroupedByPinyinLetterAndTheSideIndexJumpsToALetter() throws Exception {
		ringFile("叮咚.mp3");
		ListView list = contacts("张三", "Bob", "陈一", "Alice", "王五", "丁三", "Ben", "赵六", "陈二",
				"Amy", "丁四", "周七");
		// First letters come from pinyin for the Chinese names, 陈 to C, 丁 to D, 王 to W, 张, 赵 and 周
		// to Z, and from the first letter for the Latin ones, giving six sections in order.
		assertEquals(Arrays.asList("A", "B", "C", "D", "W", "Z"), Arrays.asList(((SectionIndexer) list.getAdapter()).getSections()));
		SideBar bar = (SideBar) tab.findViewById(R.id.sidebar);
		long t = SystemClock.uptimeMillis();
		// y is 2.5 / 6 of the bar height, inside the third of six equal bands, so the touch picks
		// C.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 2.5f / 6, 0));
		tab = Start.settle(tab, 2);
		// The floating letter shows C and the list has moved so its first visible contact sorts
		// under C.
		assertEquals("C", ((TextView) tab.findViewById(R.id.dialogTextView)).getText().toString());
		assertEquals("C", ((ContactsSortModel) list.getItemAtPosition(list.getFirstVisiblePosition())).getSortLetters());
	}

	@Test
	public void theChosenContactsGetTheRing() throws Exception {
		File ring = ringFile("叮咚.mp3");
		ListView list = contacts("张三", "Alice", "李四");
		// Checks two of the three contacts through their row check boxes, leaving Alice unchecked.
		row(list, "张三").findViewById(R.id.contact_item_check).performClick();
		row(list, "李四").findViewById(R.id.contact_item_check).performClick();
		tab = Start.tap(tab, "完成");
		Cursor c = tab.getContentResolver().query(Contacts.CONTENT_URI,
				new String[] { Contacts.DISPLAY_NAME, Contacts.CUSTOM_RINGTONE }, null, null, null);
		// For every contact the custom ringtone, resolved to a file path, must be the ring file,
		// except Alice, who must have none; the name is the failure message.
		while (c.moveToNext()) {
			String custom = c.getString(1);
			assertEquals(c.getString(0), c.getString(0).equals("Alice") ? null : ring.getPath(),
					custom == null ? null : path(Uri.parse(custom)));
		}
		c.close();
	}

	@Test
	public void aRowShownForAnotherContactAfterScrollingIsNotChecked() throws Exception {
		ringFile("叮咚.mp3");
		// Thirty names, Amy10 to Amy39, all under A, so the list can scroll.
		String[] names = new String[30];
		for (int i = 0; i < names.length; i++) {
			names[i] = "Amy" + (10 + i);
		}
		ListView list = contacts(names);
		row(list, names[0]).findViewById(R.id.contact_item_check).performClick();
		long t = SystemClock.uptimeMillis();
		// Drags upwards from 10 pixels above the bottom in ten 30-pixel steps 30 ms apart, then
		// lifts at 300 pixels higher, a fling that moves the list forward.
		float x = list.getWidth() / 2f, y = list.getHeight() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x, y - 30 * i, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x, y - 300, 0));
		tab = Start.settle(tab, 5);
		assertTrue(list.getFirstVisiblePosition() > 0);
		// Only the first contact was checked and it has scrolled out of view, so every row now
		// shown, recycled ones included, must be unchecked.
		for (int i = 0; i < list.getChildCount(); i++) {
			assertFalse(((CheckBox) list.getChildAt(i).findViewById(R.id.contact_item_check)).isChecked());
		}
	}

	@Test
	public void downloadedRingsAreListedSetAndDeleted() throws Exception {
		File ring = ringFile("叮咚.mp3");
		// header_search_bar_right on the ring tab opens the downloaded rings screen.
		tab = Start.tap(Start.tap(Start.launch(null), "铃声"), "header_search_bar_right");
		assertEquals(RingDownloadEditActivity.class, tab.getClass());
		waitFor(tab.getWindow().getDecorView(), "叮咚.mp3");
		// Setting the ring as the alarm makes the default alarm uri resolve to the ring file.
		tab = Start.tap(Start.tap(tab, "设置"), "闹钟铃声");
		assertEquals(ring.getPath(), path(RingtoneManager.getActualDefaultRingtoneUri(tab, RingtoneManager.TYPE_ALARM)));
		// 删除 removes the file from storage and its entry from the list.
		tab = Start.tap(tab, "删除");
		assertFalse(ring.exists());
		assertFalse(Start.texts(tab.getWindow().getDecorView()).contains("叮咚.mp3"));
	}
}
