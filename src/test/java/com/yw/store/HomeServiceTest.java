/*
 * Robolectric tests of the home and customer-service screens: signing in, asking questions with a
 * photo, appeals, the game pickers, paying and the hotline. setUp starts StandInServer and clears
 * YWBaseInfo.gUserInfo, so every test begins signed out. Each Start call returns the activity now
 * in front, so a flow is written as a chain of reassignments of a. signIn, askForm and appealForm
 * fill their screens, pick answers the SingleSelectDialog, album feeds back an image result, and
 * tapOffline makes the network fail for one tap. Assertions read the texts on screen, the latest
 * toast and dialog, and the current activity class.
 */
package com.yw.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.yw.platform.base.model.YWBaseInfo;
import com.yw.store.fragactivity.APPSelfServiceActivity;
import com.yw.store.fragactivity.AppAppealQueryActivity;
import com.yw.store.fragactivity.AppPayActivity;
import com.yw.store.service.http.YWAppealResType;
import com.yw.store.service.httpclient.ApiClient;
import com.yw.store.start.Start;
import com.yw.stub.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeServiceTest {
	/**
	 * Appeals are posted straight to this address in the refresh test, bypassing the form.
	 */
	private static final String APPEAL = "http://www.gamecenter.example/?m=AppTicket&action=appeal";

	@Before
	public void setUp() {
		StandInServer.start();
		// Signed out, whatever an earlier test left.
		YWBaseInfo.gUserInfo = null;
	}

	private static List<String> texts(Activity a) {
		return Start.texts(a.getWindow().getDecorView());
	}

	/**
	 * Opens the sign-in screen, types the account and password into the views with those ids, then
	 * taps the login button. The account text then appears on home.
	 */
	private static Activity signIn(Activity a) throws Exception {
		a = Start.tap(a, "登录");
		a = Start.type(a, "yw_account_login_account", "test");
		a = Start.type(a, "yw_account_login_password", "123456");
		return Start.tap(a, "yw_account_login_log");
	}

	/** Taps the item of the shown picker (SingleSelectDialog). */
	private static Activity pick(Activity a, String item) throws Exception {
		// Items are matched by String.valueOf of the adapter item. The view passed is null, and
		// position and id are both i. A missing item throws, so a wrong game name fails loudly.
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview);
		for (int i = 0; i < list.getCount(); i++) {
			if (item.equals(String.valueOf(list.getItemAtPosition(i)))) {
				list.performItemClick(null, i, i);
				return Start.settle(a, 5);
			}
		}
		throw new IllegalStateException("no item " + item);
	}

	/** Picks a picture from the album: the picker answers with a file of that name. */
	private static Activity album(Activity a, String name) throws Exception {
		a = pick(a, a.getString(R.string.img_from_album));
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(a).receiveResult(new Intent(Intent.ACTION_CHOOSER), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(file)));
		return Start.settle(a, 10);
	}

	/**
	 * Fills the question form without submitting it, leaving the caller to add a photo or tap
	 * next.
	 */
	private static Activity askForm(Activity a, String title) throws Exception {
		a = Start.tap(a, "我要提问");
		a = Start.tap(a, "请选择游戏");
		a = pick(a, "三国霸业");
		a = Start.type(a, "question_game_role", "逍遥");
		a = Start.type(a, "question_title", title);
		return Start.type(a, "question_content", "输入密码后一直转圈");
	}

	/**
	 * Takes the first appeal type and fills each field with x plus its id's length. For example,
	 * appeal_id_card, 14 characters, gets x14. The agreement box is ticked last.
	 */
	private static Activity appealForm(Activity a) throws Exception {
		a = Start.tap(a, "账号申诉");
		a = Start.tap(a, "请选择申诉类型");
		a = pick(a, a.getResources().getStringArray(R.array.appeal_type_array)[0]);
		a = Start.tap(a, "请选择游戏");
		a = pick(a, "三国霸业");
		for (String id : new String[] { "appeal_game_role_name", "appeal_contact_person", "appeal_contact_phone",
				"appeal_id_card", "appeal_register_email", "appeal_id_card_name", "appeal_register_city",
				"appeal_question_content" }) {
			a = Start.type(a, id, "x" + id.length());
		}
		return Start.tap(a, "appeal_is_agree");
	}

	/** Taps the view with the network down (the proxy points at a closed port). */
	private static Activity tapOffline(Activity a, String text) throws Exception {
		String port = System.getProperty("http.proxyPort");
		// Binding port 0 yields a free port; closing it leaves nothing listening there, so the
		// proxied request for this one tap fails to connect. The old port is put back in finally.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			return Start.tap(a, text);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void homeShowsAdsAndAsksSignInThenShowsTheAccount() throws Exception {
		Activity a = Start.launch(null);
		// The ad pager must have pages. Viewing all while signed out must toast the sign-in
		// prompt.
		assertTrue(((ViewPager) a.findViewById(R.id.ad_pager)).getAdapter().getCount() > 0);
		a = Start.tap(a, "查看全部");
		assertEquals(a.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());
		a = signIn(a);
		assertTrue(texts(a).contains("test"));
		assertFalse(texts(a).contains("登录"));
	}

	@Test
	public void askRefusesMissingContentThenTheQuestionWithAPhotoShowsOnHome() throws Exception {
		Activity a = askForm(signIn(Start.launch(null)), "无法登录");
		// Empty content is refused with a toast. The form is then refilled and given a photo
		// before going on.
		a = Start.type(a, "question_content", "");
		a = Start.tap(a, "下一步");
		assertEquals(a.getString(R.string.please_input_content), ShadowToast.getTextOfLatestToast());
		a = Start.type(a, "question_content", "输入密码后一直转圈");
		a = Start.tap(a, "appeal_append_image");
		a = album(a, "shot.png");
		a = Start.tap(a, "下一步");
		assertTrue(((APPSelfServiceActivity) a).getQuesContentMap().get("imgUrl").endsWith("upload_shot.png"));
		a = Start.tap(a, "发布");
		// Publishing returns to the main tab, where the question's title is listed.
		assertEquals(MainTabActivity.class, a.getClass());
		assertTrue(texts(a).contains("无法登录"));
	}

	@Test
	public void replacedPhotoIsTheOneSent() throws Exception {
		Activity a = askForm(signIn(Start.launch(null)), "换图");
		a = Start.tap(a, "appeal_append_image");
		a = album(a, "first.png");
		// Tapping the shown image opens the picker again, and the second file must replace the
		// first.
		a = Start.tap(a, "image_upload_content");
		a = album(a, "second.png");
		a = Start.tap(a, "下一步");
		assertTrue(((APPSelfServiceActivity) a).getQuesContentMap().get("imgUrl").endsWith("upload_second.png"));
	}

	@Test
	public void deletedPhotoIsNotSent() throws Exception {
		Activity a = askForm(signIn(Start.launch(null)), "删图");
		a = Start.tap(a, "appeal_append_image");
		a = album(a, "first.png");
		a = Start.tap(a, "image_upload_del");
		a = Start.tap(a, "下一步");
		// After deleting, imgUrl is an empty string rather than the first upload.
		assertEquals("", ((APPSelfServiceActivity) a).getQuesContentMap().get("imgUrl"));
	}

	@Test
	public void questionsAskedAfterBackAreListedAndTheRepliedOneTakesAFollowUp() throws Exception {
		Activity a = Start.tap(askForm(signIn(Start.launch(null)), "第一个"), "下一步");
		// Going back from the preview and forward again must still publish the first question.
		a = Start.tap(Start.tap(a, "back"), "下一步");
		a = Start.tap(a, "发布");
		a = Start.tap(Start.tap(askForm(a, "充值未到账"), "下一步"), "发布");
		// A reply is added server-side to the second question only. Opening the first and backing
		// out checks that the list stays usable before the replied one is opened.
		StandInServer.reply("充值未到账", "客服", "请提供订单号");
		a = Start.tap(Start.tap(Start.tap(a, "查看全部"), "第一个"), "back");
		a = Start.tap(a, "充值未到账");
		assertTrue(texts(a).contains("请提供订单号"));
		a = Start.type(a, "question_append_ask_content", "还是没到");
		a = Start.tap(a, "question_append_ask_reply");
		assertTrue(texts(a).toString(), texts(a).contains("还是没到"));
	}

	@Test
	public void appealIsSubmittedThenListed() throws Exception {
		Activity a = Start.tap(appealForm(signIn(Start.launch(null))), "提交申诉");
		assertEquals("申诉已提交", ShadowToast.getTextOfLatestToast());
		assertEquals(MainTabActivity.class, a.getClass());
		a = Start.tap(Start.tap(a, "更多"), "用户中心");
		// User center shows the in-progress state in parentheses, and the appeal list shows it
		// plainly.
		assertTrue(texts(a).contains("(" + a.getString(R.string.appeal_state_ing) + ")"));
		a = Start.tap(a, "我的申诉");
		assertTrue(texts(a).contains(a.getString(R.string.appeal_state_ing)));
	}

	@Test
	public void failedSubmitsKeepTheScreenAndCloseTheDialog() throws Exception {
		// An offline submit must toast the network error, close its dialog, and keep the form
		// rather than showing the page-level error view.
		Activity a = tapOffline(appealForm(signIn(Start.launch(null))), "提交申诉");
		assertEquals(a.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(a.findViewById(R.id.pp_network_error).isShown());
		a = Start.tap(Start.tap(askForm(Start.tap(a, "back"), "断网"), "下一步"), "发布");
		StandInServer.reply("断网", "客服", "请稍候");
		a = Start.tap(Start.tap(a, "查看全部"), "断网");
		// The same checks apply to a follow-up on a replied question sent while offline.
		a = tapOffline(Start.type(a, "question_append_ask_content", "在吗"), "question_append_ask_reply");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(a.findViewById(R.id.pp_network_error).isShown());
	}

	@Test
	public void pickersTakeAGameWithoutServersOrTypes() throws Exception {
		Activity home = signIn(Start.launch(null));
		for (String entry : new String[] { "我要提问", "账号申诉", "充值" }) {
			// Each entry screen must take a game that has no servers or types and show its name,
			// then go back to home.
			Activity a = pick(Start.tap(Start.tap(home, entry), "请选择游戏"), "忍者物语");
			assertTrue(texts(a).contains("忍者物语"));
			home = Start.tap(a, "back");
		}
	}

	@Test
	public void appealListRefreshShowsANewAppeal() throws Exception {
		signIn(Start.launch(null));
		Map<String, Object> appeal = new HashMap<String, Object>();
		appeal.put("game_name", "刷新前");
		// Streams are closed at once; only the server-side effect matters.
		ApiClient._postStream(YWApplication.APPLICATION, APPEAL, appeal, null, false).close();
		Activity a = Start.launch(AppAppealQueryActivity.class);
		assertTrue(texts(a).toString().contains("刷新前"));
		appeal.put("game_name", "刷新测试");
		ApiClient._postStream(YWApplication.APPLICATION, APPEAL, appeal, null, false).close();
		View list = a.findViewById(R.id.pp_app_iso_scrollview);
		long t = SystemClock.uptimeMillis();
		// A pull down the list: down at y=10, 19 moves from y=60 to y=960 in steps of 50, then up
		// at y=1000, all with one timestamp. Twenty settle rounds then let the refresh load the
		// second appeal.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 60; y <= 1000; y += 50) {
			list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 1000, 0));
		a = Start.settle(a, 20);
		assertTrue(texts(a).toString(), texts(a).toString().contains("刷新测试"));
	}

	@Test
	public void anAppealListPastOnePageEndsOnlyAtItsLastPage() throws Exception {
		YWAppealResType first = new YWAppealResType();
		first.setParam(YWAppealResType.PAGENO, 0);
		// 25 items at 20 per page make two pages. Page index 0 is not the last; index 1 is.
		first.setResListData("<root><total>25</total><page>1</page><pagesize>20</pagesize></root>");
		assertFalse(first.isLast());
		YWAppealResType second = new YWAppealResType();
		second.setParam(YWAppealResType.PAGENO, 1);
		second.setResListData("<root><total>25</total><page>2</page><pagesize>20</pagesize></root>");
		assertTrue(second.isLast());
	}

	@Test
	public void payUnderTenIsRefusedAndTenOpensTheSdkPay() throws Exception {
		Activity a = Start.tap(signIn(Start.launch(null)), "充值");
		a = pick(Start.tap(a, "请选择游戏"), "三国霸业");
		// An amount of 5 is refused with a toast and stays on AppPayActivity. An amount of 10 goes
		// on to the card entry field.
		a = Start.tap(Start.type(a, "pay_money_count", "5"), "立即充值");
		assertEquals(a.getString(R.string.pay_is_not_enough), ShadowToast.getTextOfLatestToast());
		assertEquals(AppPayActivity.class, a.getClass());
		a = Start.tap(Start.type(a, "pay_money_count", "10"), "立即充值");
		assertTrue(a.findViewById(R.id.yw_card_id_edit).isShown());
	}

	@Test
	public void hotlineStartsTheDialer() throws Exception {
		Activity a = Start.launch(null);
		a.findViewById(R.id.yhome_service_layout).performClick();
		// The hotline row starts a dial intent rather than placing the call.
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4001234567", dial.getDataString());
	}
}
