/*
 * Robolectric tests that drive the store's download, update, uninstall and self-update flows
 * through its screens, then check the files written under YWBasePath and the intents the app
 * starts for other apps. setUp starts StandInServer before each test, and tearDown removes the
 * .apk and .temp files that PACKAGES names under SDOWNLOADPATH, so one test's download is not
 * found by the next. The helpers poll with Start.settle for a bounded number of rounds (50 or 100)
 * and then assert. click and waitFor locate rows by their visible text through the recursive find.
 * served fetches the bytes the server gives for a package, which are the expected content of each
 * downloaded file.
 */
package com.yw.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yw.store.activity.SettingsActivity;
import com.yw.store.base.YWBasePath;
import com.yw.store.bean.YWBaseDTask;
import com.yw.store.common.UpdateManager;
import com.yw.store.db.YWDMDBHelper;
import com.yw.store.db.YWIgnoreUpdateDBHelper;
import com.yw.store.db.YWSettingProperties;
import com.yw.store.receiver.YWReceiverBase;
import com.yw.store.shell.CommandResult;
import com.yw.store.shell.ShellCommand;
import com.yw.store.start.Start;
import com.yw.stub.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	/** The packages whose files the tests download, removed after each test. */
	private static final String[] PACKAGES = { "com.yw.game.xianjian", "com.yw.game.sanguo", "com.yw.game.paoku",
			"com.yw.game.renzhe", "com.yw.game.saiche", "com.yw.game.jijia", "com.yw.store" };

	@Before
	public void setUp() {
		StandInServer.start();
	}

	@After
	public void tearDown() {
		// File.delete returns false instead of throwing when a file is absent, so packages a test
		// never touched pass through here harmlessly.
		for (String pkg : PACKAGES) {
			apk(pkg).delete();
			new File(YWBasePath.SDOWNLOADPATH + pkg + ".temp").delete();
		}
	}

	@Test
	public void pausedDownloadContinuesToTheSameFileWhileAnotherFinishes() throws Exception {
		// Both the slow-file setting and auto-install outlive this test, so the finally block puts
		// them back for the tests that follow.
		StandInServer.setSlowFiles(1500);
		// Not installed, so the finished file stays as the download left it.
		YWSettingProperties.getInstance(RuntimeEnvironment.getApplication()).setAutoInstall(false);
		try {
			Activity games = Start.tap(Start.launch(MainTabActivity.class), "游戏");
			click(games, "三国霸业", R.id.app_item_download_btn);
			// The service keeps a download's progress once a second into it, and goes on from there.
			for (int i = 0; i < 100 && !progressed(); i++) {
				// Each round settles once. After 100 rounds the loop gives up and the test goes
				// on, so a missing progress broadcast shows up later as a failed assertion rather
				// than a hang.
				Start.settle(games, 1);
			}
			// A second download starts, then the first row's button is tapped again to pause it.
			// The second file must then match the served bytes exactly, while the paused one has
			// no .apk yet.
			click(games, "天天跑酷", R.id.app_item_download_btn);
			click(games, "三国霸业", R.id.app_item_download_btn);
			assertArrayEquals(served("com.yw.game.paoku"), read(games, apk("com.yw.game.paoku")));
			assertFalse(apk("com.yw.game.sanguo").exists());
			// The partial file is overwritten with the same number of 7s. A resumed download keeps
			// them at the front, while one restarted from zero would replace them with served
			// bytes.
			File temp = new File(YWBasePath.SDOWNLOADPATH + "com.yw.game.sanguo.temp");
			// The int cast limits this to partial files under 2 GB, which is far more than the
			// test downloads.
			byte[] kept = new byte[(int) temp.length()];
			Arrays.fill(kept, (byte) 7);
			Files.write(temp.toPath(), kept);
			// Tapping the paused row again resumes it from the partial file.
			click(games, "三国霸业", R.id.app_item_download_btn);
			assertContinued(kept, served("com.yw.game.sanguo"), read(games, apk("com.yw.game.sanguo")));
		} finally {
			StandInServer.setSlowFiles(0);
			YWSettingProperties.getInstance(RuntimeEnvironment.getApplication()).setAutoInstall(true);
		}
	}

	@Test
	public void downloadFromTheGameListGoesToTheInstallerAndOpensOnceAdded() throws Exception {
		Activity games = Start.tap(Start.launch(MainTabActivity.class), "游戏");
		click(games, "忍者物语", R.id.app_item_download_btn);
		// outside waits for the installer intent, so the finished file is read directly afterwards
		// without another wait.
		Intent installer = outside(games);
		assertArrayEquals(served("com.yw.game.renzhe"), Files.readAllBytes(apk("com.yw.game.renzhe").toPath()));
		assertEquals("com.android.packageinstaller", installer.getComponent().getPackageName());
		assertEquals(Uri.fromFile(apk("com.yw.game.renzhe")), installer.getData());
		// Once the row shows its open label, the package counts as added, and the next tap on the
		// same button launches the app's main activity instead of downloading.
		waitFor(games, "打开");
		click(games, "忍者物语", R.id.app_item_download_btn);
		assertEquals(new ComponentName("com.yw.game.renzhe", "com.yw.game.renzhe.Main"), outside(games).getComponent());
	}

	@Test
	public void olderInstalledAppIsListedAsAnUpdateWhoseDownloadGoesToTheInstaller() throws Exception {
		// The number after the colon is the installed version, which the test name treats as older
		// than the listed one.
		Start.installed("com.yw.game.saiche:13");
		Activity manager = manager();
		waitFor(manager, "更新");
		click(manager, "极速赛车", R.id.app_item_download_btn);
		assertEquals(Uri.fromFile(apk("com.yw.game.saiche")), outside(manager).getData());
	}

	@Test
	public void ignoredUpdateIsNotListed() throws Exception {
		Start.installed("com.yw.game.yinghua:19");
		ContentValues ignored = new ContentValues();
		ignored.put(YWIgnoreUpdateDBHelper.BUNDLEID, "com.yw.game.yinghua");
		ignored.put(YWIgnoreUpdateDBHelper.NAME, "樱花学园");
		// The returned row id lets the finally block delete exactly this entry, so later tests do
		// not see the package as ignored.
		long id = YWIgnoreUpdateDBHelper.getInstance(RuntimeEnvironment.getApplication()).insert(ignored);
		try {
			Activity manager = manager();
			waitFor(manager, "没有更新应用的哦~");
			// Besides the empty-list message, no update label may appear anywhere on the screen.
			assertFalse(Start.texts(manager.getWindow().getDecorView()).contains("更新"));
		} finally {
			YWIgnoreUpdateDBHelper.getInstance(RuntimeEnvironment.getApplication()).delete(id);
		}
	}

	@Test
	public void uninstallStartsTheSystemUninstallerAndTheRemovedAppLeavesTheList() throws Exception {
		Start.installed("com.yw.game.jianghu:31");
		Activity manager = manager();
		waitFor(manager, "江湖风云录");
		click(manager, "江湖风云录", R.id.app_item_uninstall_btn);
		Intent uninstall = outside(manager);
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.yw.game.jianghu", uninstall.getDataString());
		// Settling after the uninstall intent lets the list drop the removed app's row, so find no
		// longer sees its name.
		Start.settle(manager);
		assertTrue(find(manager.getWindow().getDecorView(), "江湖风云录") == null);
	}

	@Test
	public void updateCountAtStartIsNotified() throws Exception {
		Start.installed("com.yw.game.chacan:9");
		Activity main = Start.launch(MainTabActivity.class);
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls up to 50 rounds until any notification has been posted.
		for (int i = 0; i < 50 && shadowOf(notifications).getAllNotifications().isEmpty(); i++) {
			Start.settle(main, 1);
		}
		// Exactly one older installed package was set up, so the expected ticker is the prompt
		// string formatted with a count of 1.
		assertEquals(String.format(main.getString(R.string.app_list_update_prompt), 1),
				String.valueOf(shadowOf(notifications).getAllNotifications().get(0).tickerText));
	}

	@Test
	public void newerStoreVersionAtStartOffersItsDownload() throws Exception {
		StandInServer.setStoreVersion(2);
		try {
			Activity main = Start.launch(MainTabActivity.class);
			// The version check runs during launch, so its dialog is already the latest alert when
			// launch returns.
			AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(notice.isShowing());
			notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertEquals(Uri.fromFile(apk("com.yw.store")), outside(main).getData());
		} finally {
			// Version 0 is written back so later launches do not see a newer store.
			StandInServer.setStoreVersion(0);
		}
	}

	@Test
	public void settingsCheckOfTheSameVersionSaysItIsCurrent() throws Exception {
		Activity settings = Start.tap(Start.launch(SettingsActivity.class), "检查更新");
		// checkResult waits out the check, then returns the message of the final alert.
		assertEquals("\u60a8\u5f53\u524d\u5df2\u7ecf\u662f\u6700\u65b0\u7248\u672c", checkResult(settings));
	}

	@Test
	public void settingsCheckWithoutNetworkClosesItsProgressAndSaysSo() throws Exception {
		Activity settings = Start.launch(SettingsActivity.class);
		// Port 1 makes the proxied connection fail. The previous value is put back in finally so
		// later tests reach the server again.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			Start.tap(settings, "检查更新");
			assertEquals("\u65e0\u6cd5\u83b7\u53d6\u7248\u672c\u66f4\u65b0\u4fe1\u606f", checkResult(settings));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void settingsCheckCancelledWithBackCanBeRunAgain() throws Exception {
		// Tapping back from the first check returns to the settings screen. The update row is then
		// clicked directly, without settling, so its progress dialog is still open when it is
		// cancelled.
		Activity settings = Start.tap(Start.tap(Start.launch(SettingsActivity.class), "检查更新"), "back");
		settings.findViewById(R.id.setting_update_layout).performClick();
		// Back on the progress dialog before the answer comes.
		ShadowDialog.getLatestDialog().cancel();
		// After the cancel has settled, a fresh check must run to its normal end and show its
		// alert, proving the cancelled one left nothing stuck.
		Start.tap(Start.settle(settings), "检查更新");
		assertEquals("\u60a8\u5f53\u524d\u5df2\u7ecf\u662f\u6700\u65b0\u7248\u672c", checkResult(settings));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/** The root installs run through ShellCommand; a command's output must not stall it. */
	@Test
	public void aShellCommandWithMoreOutputThanAPipeHoldsEnds() throws Exception {
		// The one-element array lets the anonymous thread hand its result back to the test thread.
		final CommandResult[] result = new CommandResult[1];
		Thread shell = new Thread() {
			public void run() {
				result[0] = ShellCommand.execCommandBySh("head -c 200000 /dev/zero | tr '\\0' x");
			}
		};
		// As a daemon, a shell that never ends cannot keep the JVM alive after the 30-second join
		// gives up.
		shell.setDaemon(true);
		shell.start();
		shell.join(30000);
		// A null result becomes -1, so a timeout fails as a value mismatch instead of a
		// NullPointerException. The command prints 200000 x characters.
		assertEquals(200000, result[0] == null ? -1 : result[0].getSuccessMsg().length());
	}

	@Test
	public void bootStartsTheServiceWhichFinishesAWaitingDownloadFromWhereItStopped() throws Exception {
		byte[] served = served("com.yw.game.jijia");
		File temp = new File(YWBasePath.GDOWNLOADPATH + "com.yw.game.jijia.temp");
		temp.getParentFile().mkdirs();
		// The 300 kept bytes match the row's dsize of 300, so the service resumes at offset 300 of
		// the served file.
		byte[] kept = new byte[300];
		Arrays.fill(kept, (byte) 7);
		Files.write(temp.toPath(), kept);
		ContentValues row = new ContentValues();
		row.put("url", "http://cdn.store.example/apk/com.yw.game.jijia.apk");
		row.put("name", "机甲战记");
		row.put("type", YWBaseDTask.GAME);
		row.put("state", YWBaseDTask.DOWNLOADING);
		row.put("dsize", 300);
		row.put("size", served.length);
		row.put("support", 1);
		row.put("install", 0);
		new YWDMDBHelper(RuntimeEnvironment.getApplication()).insert(row);

		// No activity is at hand, so the wait below uses real sleeps of up to 50 × 100 ms instead
		// of settle rounds.
		Start.tap(null, "boot");
		for (int i = 0; i < 50 && !apk("com.yw.game.jijia").exists(); i++) {
			Thread.sleep(100);
		}
		assertContinued(kept, served, Files.readAllBytes(apk("com.yw.game.jijia").toPath()));
	}

	/**
	 * Scans every broadcast sent so far for a progress action whose dEdSize extra is above 0. A
	 * missing extra reads as 0.
	 */
	private static boolean progressed() {
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (YWReceiverBase.YWDOWNLOAD_PROGRESS.equals(sent.getAction()) && sent.getLongExtra("dEdSize", 0) > 0) {
				return true;
			}
		}
		return false;
	}

	/** The file went on from the part kept before (not downloaded again) to the served end. */
	private static void assertContinued(byte[] kept, byte[] served, byte[] file) {
		assertTrue(kept.length > 1 && kept.length < served.length);
		assertEquals(kept[0], file[0]);
		assertArrayEquals(Arrays.copyOfRange(served, kept.length, served.length), Arrays.copyOfRange(file, kept.length, file.length));
	}

	// ---- the device: screens

	private static Activity manager() throws Exception {
		return Start.tap(Start.tap(Start.launch(MainTabActivity.class), "更多"), "下载管理");
	}

	/** The next intent the app started for another app (the installer, the uninstaller, an app). */
	private static Intent outside(Activity activity) throws Exception {
		// The intent is removed once returned, so each call yields the next one. If none arrives
		// within 100 rounds, the removal fails the test.
		for (int i = 0; i < 100 && Start.OUTSIDE.isEmpty(); i++) {
			Start.settle(activity, 1);
		}
		return Start.OUTSIDE.remove(0);
	}

	private static void waitFor(Activity activity, String text) throws Exception {
		for (int i = 0; i < 100 && find(activity.getWindow().getDecorView(), text) == null; i++) {
			Start.settle(activity, 1);
		}
		// On failure the message lists every text on screen.
		assertTrue(text + " in " + Start.texts(activity.getWindow().getDecorView()),
				find(activity.getWindow().getDecorView(), text) != null);
	}

	/** The message of the dialog the update check ends with; its progress dialog is gone. */
	private static String checkResult(Activity activity) throws Exception {
		// Waits at most 50 rounds for UpdateManager to stop checking, then requires that no
		// progress dialog is left showing.
		for (int i = 0; i < 50 && UpdateManager.getUpdateManager().isChecking(); i++) {
			Start.settle(activity, 1);
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
		}
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** Clicks the view with this id in the shown row that holds the text. */
	private static void click(Activity activity, String row, int id) throws Exception {
		// Climbs from the matched text view to the first ancestor that holds the id, which is that
		// text's row. The view is then looked up again from there.
		View view = find(activity.getWindow().getDecorView(), row);
		while (view.findViewById(id) == null) {
			view = (View) view.getParent();
		}
		view.findViewById(id).performClick();
		Start.settle(activity, 1);
	}

	private static View find(View view, String text) {
		// Depth-first, children in order. Only shown TextViews whose text equals the given one
		// exactly can match, and the first match wins.
		if (view.isShown() && view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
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

	private static File apk(String pkg) {
		return new File(YWBasePath.SDOWNLOADPATH + pkg + ".apk");
	}

	/** The finished file, once it is there. */
	private static byte[] read(Activity activity, File file) throws Exception {
		// Waits up to 100 rounds. If the file never appears, readAllBytes throws and the test
		// fails.
		for (int i = 0; i < 100 && !file.exists(); i++) {
			Start.settle(activity, 1);
		}
		return Files.readAllBytes(file.toPath());
	}

	private static byte[] served(String pkg) throws Exception {
		InputStream in = new URL("http://cdn.store.example/apk/" + pkg + ".apk").openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// read returns -1 at the end of the stream, which ends the loop.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
