/*
 * Robolectric tests of the store's app details: the details dialog from the game list and its
 * restored state, the details activity, description folding, screenshot preview, update download,
 * reviews and favourites. Each test reaches the screens through Start's helpers or SwitchActivity
 * from a launched home activity, with StandInServer started first. Expected names and versions are
 * fixed strings for the app ids used. Favourite and review tests depend on the platform's sign-in
 * state, which signOut() resets through the YWPlatform singleton.
 */
package com.yw.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.yw.platform.YWPlatform;
import com.yw.store.activity.ReviewActivity;
import com.yw.store.base.YWBasePath;
import com.yw.store.dialogfragment.DetailsDialogFragment;
import com.yw.store.fragactivity.AppCollectionActivity;
import com.yw.store.service.http.YWReviewResType;
import com.yw.store.service.http.YWHttpManager;
import com.yw.store.start.Start;
import com.yw.store.utils.SwitchActivity;
import com.yw.stub.StandInServer;

/**
 * Native graphics makes layouts get measured sizes, which the height comparison when the
 * description expands and folds relies on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailsTest {

	@Before
	public void setUp() {
		StandInServer.start();
	}

	@Test
	public void listRowOpensTheDetailsDialogWithNameVersionAndSize() throws Exception {
		// Tapping an app's name in the game list opens its details dialog with the name, version
		// and size.
		Activity games = Start.tap(Start.launch(null), "游戏");
		Start.tap(games, "仙剑奇缘");
		List<String> texts = Start.texts(dialog().getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("仙剑奇缘") && texts.contains("1.2.0") && texts.contains("45.2M"));
		// The close icon dismisses the dialog.
		dialog().findViewById(R.id.dialog_del_icon).performClick();
		Start.settle(games, 5);
		assertFalse(dialog().isShowing());
	}

	@Test
	public void detailsDialogRestoredFromItsSavedStateShowsTheApp() throws Exception {
		Activity games = Start.tap(Start.tap(Start.launch(null), "游戏"), "仙剑奇缘");
		// The dialog fragment may sit in a fragment's child manager, so managerOf searches for the
		// manager that holds it.
		FragmentManager fm = managerOf(((FragmentActivity) games).getSupportFragmentManager(), "details_dialog");
		DialogFragment shown = (DialogFragment) fm.findFragmentByTag("details_dialog");
		// The saved state is taken before dismissing, then given to a new fragment built only from
		// the app id.
		Fragment.SavedState state = fm.saveFragmentInstanceState(shown);
		shown.dismiss();
		Map<String, Object> app = new HashMap<String, Object>();
		app.put("appId", "101");
		DialogFragment restored = DetailsDialogFragment.getInstance(app);
		restored.setInitialSavedState(state);
		restored.show(fm, "details_dialog");
		Start.settle(games, 10);
		List<String> texts = Start.texts(dialog().getWindow().getDecorView());
		// The restored dialog still shows the app's name and version.
		assertTrue(texts.toString(), texts.contains("仙剑奇缘") && texts.contains("1.2.0"));
	}

	@Test
	public void detailActivityShowsNameVersionAndTheAppsReviews() throws Exception {
		List<String> texts = Start.texts(details("101").getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("仙剑奇缘") && texts.contains("1.2.0")
				&& texts.contains("画面精美，剧情感人，强烈推荐！"));
	}

	@Test
	public void longDescriptionExpandsAndFolds() throws Exception {
		Activity games = Start.tap(Start.tap(Start.launch(null), "游戏"), "仙剑奇缘");
		View desc = dialog().findViewById(R.id.details_hide_layout);
		// The height while folded is the baseline; one click expands past it and a second brings
		// it back exactly.
		int folded = desc.getHeight();
		desc.performClick();
		Start.settle(games, 10);
		assertTrue(desc.getHeight() > folded);
		desc.performClick();
		Start.settle(games, 10);
		assertEquals(folded, desc.getHeight());
	}

	@Test
	public void screenshotTapShowsTheLargePreviewAndItsTapHidesIt() throws Exception {
		Activity games = Start.tap(Start.tap(Start.launch(null), "游戏"), "仙剑奇缘");
		GridView shots = (GridView) dialog().findViewById(R.id.details_image_gallery);
		// Clicking the second screenshot opens the large preview; tapping the large image hides it
		// again.
		shots.performItemClick(shots.getChildAt(1), 1, 1);
		Start.settle(games, 5);
		View preview = dialog().findViewById(R.id.details_images_layout);
		assertEquals(View.VISIBLE, preview.getVisibility());
		View page = dialog().findViewById(R.id.details_shot_image);
		page.performClick();
		Start.settle(games, 5);
		assertEquals(View.GONE, preview.getVisibility());
	}

	@Test
	public void olderInstalledAppShowsUpdateAndItsDownloadEndsAsTheApk() throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.yw.game.shushan";
		// An installed version of the package; the assertion expects the details of app 114 to
		// offer an update for it.
		info.versionCode = 15;
		info.versionName = "1.5";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.sourceDir = "/data/app/com.yw.game.shushan.apk";
		// Robolectric's package manager now reports this package as installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		Activity details = details("114");
		Button footer = (Button) details.findViewById(R.id.details_footer_btn);
		assertEquals("更新", String.valueOf(footer.getText()));
		footer.performClick();
		File apk = new File(YWBasePath.SDOWNLOADPATH + "com.yw.game.shushan.apk");
		// Settles one round at a time, at most 100, until the APK shows up under the download path
		// named after the package.
		for (int i = 0; i < 100 && !apk.exists(); i++) {
			Start.settle(details, 1);
		}
		assertTrue(apk.exists());
		Start.settle(details, 20);
		// Once the download ends, the download prompt is no longer shown.
		assertFalse(details.findViewById(R.id.details_download_prompt).isShown());
	}

	@Test
	public void postedReviewIsListed() throws Exception {
		// Opens the review form from the reviews tab and submits a typed review, which returns to
		// the details.
		Activity review = Start.tap(Start.tap(details("104"), "用户评论"), "details_review_btn");
		review = Start.type(review, "review_content_edit", "卡牌收集很上瘾");
		Activity details = Start.tap(review, "review_submit");
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// The details are opened afresh to check the review was stored and is listed after the
		// reviews tab label.
		details = Start.tap(details(Start.tap(details, "back"), "104"), "用户评论");
		List<String> texts = Start.texts(details.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.indexOf("卡牌收集很上瘾") > texts.indexOf("用户评论"));
	}

	@Test
	public void emptyReviewIsRefused() throws Exception {
		Activity review = Start.tap(details("105"), "details_review_btn");
		// Submitting an empty review leaves the form open with a toast.
		assertTrue(Start.tap(review, "review_submit") instanceof ReviewActivity);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reviewListLoadsTheNextPageAtItsEnd() throws Exception {
		final int[] posted = { 0 };
		// Counts replies; the no-argument Handler binds to the test thread's looper, which idle()
		// below runs.
		Handler replies = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				posted[0]++;
			}
		};
		// Posts 21 reviews for app 106, waiting for each reply before the next so they are stored
		// in order.
		for (int i = 1; i <= 21; i++) {
			Map<String, Object> review = new HashMap<String, Object>();
			review.put("reviewCount", "第" + i + "条");
			review.put("phoneType", "test-phone");
			review.put("appId", 106);
			YWHttpManager.getInstance().postReviewToHttp(review, replies);
			while (posted[0] < i) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		Activity details = Start.tap(details("106"), "用户评论");
		// With 21 reviews the first page shows the 2nd but not the 1st, so the 1st can only arrive
		// with the next page.
		View row = find(details.getWindow().getDecorView(), "第2条");
		assertTrue(row != null && find(details.getWindow().getDecorView(), "第1条") == null);
		// Climbs to the ScrollView holding the rows; scrolling it to its end triggers the next
		// page.
		while (!(row instanceof ScrollView)) {
			row = (View) row.getParent();
		}
		row.scrollTo(0, ((ScrollView) row).getChildAt(0).getHeight());
		Start.settle(details, 30);
		assertTrue(Start.texts(details.getWindow().getDecorView()).contains("第1条"));
	}

	@Test
	public void aReviewReplyWithoutPageSizeIsOnePage() throws Exception {
		YWReviewResType reply = new YWReviewResType();
		// A reply with no page size counts as the last page.
		reply.setResListData("<root><total>0</total></root>");
		assertTrue(reply.isLast());
	}

	@Test
	public void collectAsksForSignInWhenSignedOut() throws Exception {
		// Signed out, collecting shows a sign-in toast and leaves the button unselected.
		signOut();
		Activity details = Start.tap(details("107"), "details_collection_btn");
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertFalse(details.findViewById(R.id.details_collection_btn).isSelected());
	}

	@Test
	public void favouriteAddedFromDetailsIsListedAndItsRowRemovesIt() throws Exception {
		signOut();
		// Signs in through the store's login screen first, since collecting needs a session.
		Activity a = Start.tap(Start.launch(null), "登录");
		a = Start.type(a, "yw_account_login_account", "test");
		a = Start.type(a, "yw_account_login_password", "123456");
		a = Start.tap(a, "yw_account_login_log");
		Activity details = Start.tap(details(a, "108"), "details_collection_btn");
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertTrue(details.findViewById(R.id.details_collection_btn).isSelected());

		// The favourite is listed in the collection screen reached from the more tab; its remove
		// button takes it out.
		Activity list = Start.tap(Start.tap(Start.tap(details, "back"), "更多"), "我的收藏");
		assertTrue(list instanceof AppCollectionActivity);
		assertTrue(Start.texts(list.getWindow().getDecorView()).contains("武林群侠"));
		list = Start.tap(list, "取消收藏");
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertFalse(Start.texts(list.getWindow().getDecorView()).contains("武林群侠"));
	}

	private static Activity details(String appId) throws Exception {
		return details(Start.launch(null), appId);
	}

	/** Opens the details of the app from the game tab, as SwitchActivity's callers do. */
	private static Activity details(Activity home, String appId) throws Exception {
		// The map carries only the app id, so the details screen must load everything else itself.
		Activity games = Start.tap(home, "游戏");
		Map<String, Object> app = new HashMap<String, Object>();
		app.put("appId", appId);
		SwitchActivity.startDetailActivity(games, app);
		// Settles up to 30 rounds and returns the activity then in front.
		return Start.settle(games, 30);
	}

	private static void signOut() {
		// The application context is enough here; a resetting logout also clears auto login.
		YWPlatform.getInstance().ywLogout(YWPlatform.LOGOUT_TO_RESET_AUTO_LOGIN_CONFIG, RuntimeEnvironment.getApplication());
	}

	/** The fragment manager, the activity's or a fragment's, that holds the fragment with that tag. */
	private static FragmentManager managerOf(FragmentManager fm, String tag) {
		if (fm.findFragmentByTag(tag) != null) {
			return fm;
		}
		for (Fragment f : fm.getFragments()) {
			// Depth-first through child fragment managers, skipping null entries; null if no
			// manager holds the tag.
			FragmentManager found = f == null ? null : managerOf(f.getChildFragmentManager(), tag);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static Dialog dialog() {
		// The most recently created dialog, here the details dialog.
		return ShadowDialog.getLatestDialog();
	}

	private static View find(View view, String text) {
		// String.valueOf keeps the comparison from calling toString on the text itself.
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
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
}
