/*
 * Drives the store's 更多 tab and the screens it opens through Robolectric: the first-start guide,
 * the splash screen's failure path, settings, about, help, feedback, the user centre and sign-out.
 * setUp starts StandInServer, clears the static YWBaseInfo.gUserInfo and marks the guide as seen,
 * so launches go past the guide unless a test clears that flag again. Navigation chains the Start
 * helpers, each returning the activity to carry on with, and signIn, more and assertSignedOut
 * build the common paths on top of them. Two tests change the process-wide http.proxyPort property
 * and restore it in a finally block.
 */
package com.yw.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.yw.platform.ControlCenterActivity;
import com.yw.platform.YWPlatform;
import com.yw.platform.base.model.YWBaseInfo;
import com.yw.store.activity.UserCenterActivity;
import com.yw.store.fragactivity.YHomeFragmentActivity;
import com.yw.store.guide.GuideFragmentActivity;
import com.yw.store.service.httpclient.ApiClient;
import com.yw.store.start.Start;
import com.yw.store.utils.ImageUtils;
import com.yw.stub.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreTest {

	@Before
	public void setUp() {
		StandInServer.start();
		// Clears the static signed-in user so a test starts without one, whatever an earlier test
		// in the same process left there.
		YWBaseInfo.gUserInfo = null;
		// With is_guide true a launch goes past the guide;
		// firstStartShowsTheGuideThenTheMainScreen sets it back to false to see the guide.
		ImageUtils.setSharePreferences(RuntimeEnvironment.getApplication(), "is_guide", true);
	}

	private static List<String> texts(Activity a) {
		return Start.texts(a.getWindow().getDecorView());
	}

	/**
	 * Signs in from a screen that shows the 登录 button, as account test with password 123456; the
	 * user-centre test later looks for the name test on screen.
	 */
	private static Activity signIn(Activity a) throws Exception {
		a = Start.tap(a, "登录");
		a = Start.type(a, "yw_account_login_account", "test");
		a = Start.type(a, "yw_account_login_password", "123456");
		return Start.tap(a, "yw_account_login_log");
	}

	/**
	 * Launches the app, opens the 更多 tab and taps the named item, returning the screen that item
	 * opens.
	 */
	private static Activity more(String item) throws Exception {
		return Start.tap(Start.tap(Start.launch(null), "更多"), item);
	}

	@Test
	public void firstStartShowsTheGuideThenTheMainScreen() throws Exception {
		ImageUtils.setSharePreferences(RuntimeEnvironment.getApplication(), "is_guide", false);
		Activity a = Start.launch(GuideFragmentActivity.class);
		assertEquals(GuideFragmentActivity.class, a.getClass());
		// While the guide shows, the start-page layout stays hidden.
		assertFalse(a.findViewById(R.id.start_page_layout).isShown());
		ViewPager pager = (ViewPager) a.findViewById(R.id.guide_pager);
		// Jumps to the last guide page, where 立即体验 is tapped; settling first lets the page change
		// take effect.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		a = Start.tap(Start.settle(a, 5), "立即体验");
		assertEquals(MainTabActivity.class, a.getClass());
		// A second launch of the guide lands on MainTabActivity, so finishing the guide must have
		// recorded it as seen.
		a = Start.launch(GuideFragmentActivity.class);
		assertEquals(MainTabActivity.class, a.getClass());
	}

	@Test
	public void splashOpensTheMainScreenOnceWhenTheAdFails() throws Exception {
		// Kept so the finally block can restore the proxy port for later tests.
		String port = System.getProperty("http.proxyPort");
		// Port 0 lets the system pick a free port; closing the socket at once leaves a port
		// nothing listens on, so requests sent through it are refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			Robolectric.buildActivity(GuideFragmentActivity.class).setup();
			// 70 rounds of 20 ms real sleep and 100 ms of main-looper time: about 1.4 s for
			// background threads to meet the refused connection and 7 s of simulated time for
			// delayed posts on the main thread to run.
			for (int i = 0; i < 70; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// Drains every started intent and counts those aimed at MainTabActivity; exactly one is
		// required, so a second start of the main screen fails the test.
		int started = 0;
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			started += MainTabActivity.class.getName().equals(i.getComponent().getClassName()) ? 1 : 0;
		}
		assertEquals(1, started);
	}

	/** The switch as drawn: its middle shows the on or the off background. */
	private static boolean drawnOn(View slip) {
		// The switch must already be laid out, as a zero width or height makes createBitmap throw.
		// The pixel compared sits at the middle of the on image, measured from the view's top-left
		// corner, and must match as an exact ARGB value.
		Bitmap shown = Bitmap.createBitmap(slip.getWidth(), slip.getHeight(), Bitmap.Config.ARGB_8888);
		slip.draw(new Canvas(shown));
		Bitmap on = BitmapFactory.decodeResource(slip.getResources(), R.drawable.switch_btn_on_img);
		return shown.getPixel(on.getWidth() / 2, on.getHeight() / 2) == on.getPixel(on.getWidth() / 2, on.getHeight() / 2);
	}

	@Test
	public void autoInstallSwitchSurvivesARestartOfTheScreen() throws Exception {
		Activity a = more("设置");
		View slip = a.findViewById(R.id.toggle_install_now);
		assertTrue(drawnOn(slip));
		long t = SystemClock.uptimeMillis();
		// A press at x 60 and release at x 5, both at time t, drag the thumb leftwards and turn
		// the switch off.
		slip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, 10, 0));
		slip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 10, 0));
		// Going back and reopening settings builds a new screen, so the off state must come from
		// what was stored, not from the old view.
		a = Start.tap(Start.tap(a, "back"), "设置");
		assertFalse(drawnOn(a.findViewById(R.id.toggle_install_now)));
	}

	@Test
	public void settingsBackKeyLeavesTheScreen() throws Exception {
		Activity a = more("设置");
		// A down and up pair of the back key, as a device sends it; the screen must then be
		// finishing.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	@Test
	public void settingsModifiesTheAccount() throws Exception {
		Activity a = Start.tap(more("设置"), "修改账号信息");
		assertEquals(ControlCenterActivity.class, a.getClass());
		assertTrue(texts(a).contains("注册新帐号"));
	}

	@Test
	public void aboutShowsTheNameAndVersion() throws Exception {
		Activity a = more("关于");
		// The exact string is the app name, two spaces and V1.0, so any change in spacing or
		// version text fails this check.
		assertTrue(texts(a).contains(a.getString(R.string.app_name) + "  V1.0"));
	}

	@Test
	public void helpQuestionsExpandAndFold() throws Exception {
		Activity a = more("帮助");
		View answer = a.findViewById(R.id.help_hide_layout);
		// Folded, the answer layout has zero height; each tap on help_title toggles it, checked on
		// the same view object across both taps.
		assertEquals(0, answer.getHeight());
		a = Start.tap(a, "help_title");
		assertTrue(answer.getHeight() > 0);
		a = Start.tap(a, "help_title");
		assertEquals(0, answer.getHeight());
	}

	@Test
	public void emptyFeedbackIsRefusedAndAFilledOneReachesTheStandIn() throws Exception {
		// Submitting with the box empty must be refused with the please_input_content toast.
		Activity a = Start.tap(more("意见反馈"), "提交");
		assertEquals(a.getString(R.string.please_input_content), ShadowToast.getTextOfLatestToast());
		a = Start.type(a, "feedback_advice_edit", "下载太慢了");
		a = Start.tap(a, "提交");
		// A filled submit shows the thank-you toast and the flow ends on MainTabActivity.
		assertEquals("感谢您的反馈！", ShadowToast.getTextOfLatestToast());
		assertEquals(MainTabActivity.class, a.getClass());
	}

	@Test
	public void userCentreShowsTheHomeOfTheSignedInUser() throws Exception {
		// Signs in as test, then opens 用户中心 from the 更多 tab; the user's home screen must show the
		// account name.
		Activity a = Start.tap(Start.tap(signIn(Start.launch(null)), "更多"), "用户中心");
		assertEquals(YHomeFragmentActivity.class, a.getClass());
		assertTrue(texts(a).contains("test"));
		// Launching UserCenterActivity directly must show the same account, and its 退出登录 button
		// then signs the user out.
		a = Start.launch(UserCenterActivity.class);
		assertTrue(texts(a).contains("test"));
		assertSignedOut(Start.tap(a, "退出登录"));
	}

	/** Signed out in the SDK, and the store's requests carry no sign-in cookie. */
	private static void assertSignedOut(Activity a) throws Exception {
		assertFalse(YWPlatform.getInstance().isLogined(a));
		// Posts an empty parameter map to the favourites action; the reply doubles as the
		// assertion message so a failure prints it, and it must carry status -2.
		String favourites = ApiClient._postString(YWApplication.APPLICATION,
				"http://mobile.appstore.example/?m=favorite&action=myfavors", new HashMap<String, Object>(), null, false);
		assertTrue(favourites, favourites.contains("\"status\":-2"));
	}

	@Test
	public void logoutHidesTheLogoutButtonAndDropsTheCookie() throws Exception {
		// After signing in, the 更多 tab offers 退出登录; tapping it must remove that button from the
		// screen as well as sign out.
		Activity a = Start.tap(signIn(Start.launch(null)), "更多");
		a = Start.tap(a, "退出登录");
		assertFalse(texts(a).contains("退出登录"));
		assertSignedOut(a);
	}
}
