/*
 * Robolectric tests that drive the YW platform SDK singleton through initialisation, sign-in with
 * and without its control-centre screen, registration, logout, payment, account editing and the
 * demo activities. Each SDK call gets a listener that writes its result into the shared one-slot
 * array code. await() idles the main looper until that slot leaves NONE, then resets it. Screens
 * the SDK starts are caught as intents by next() and built by center(), so the SDK call must come
 * before the screen is built. setUp starts StandInServer and a Game activity before every test,
 * and most tests call init() first.
 */
package com.yw.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.yw.platform.base.YWReturnCode;
import com.yw.platform.base.model.YWAppInfo;
import com.yw.store.start.Start;
import com.yw.stub.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
	/**
	 * Sentinel meaning no listener has reported yet; await() hands it back after about ten seconds
	 * of polling, so a callback that never comes fails its assertion with 999.
	 */
	private static final int NONE = 999;
	/**
	 * Static so it keeps counting across the fresh instance JUnit makes for each test, which gives
	 * every account registered or renamed in the run a new name, e.g. plat1 then plat2.
	 */
	private static int seq;
	/**
	 * An array so the anonymous listeners can write into it; it holds NONE whenever no result is
	 * waiting to be read.
	 */
	private final int[] code = { NONE };
	/**
	 * One shared instance, so sign-in state left by one call is what the next call in the same
	 * test sees.
	 */
	private final YWPlatform sdk = YWPlatform.getInstance();
	private Activity game;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		// This Game activity is the context handed to the SDK calls throughout.
		game = Robolectric.buildActivity(Game.class).setup().get();
	}

	@Test
	public void initAuthorisesTheAppThenSignInOpensItsScreen() throws Exception {
		// Login before init must report the invalid-app-key code through the listener.
		sdk.ywLogin(game, login());
		assertEquals(YWReturnCode.YW_COM_PLATFORM_ERROR_APP_KEY_INVALID, await());
		init();
		// After init the same call starts ControlCenterActivity; here its intent is only
		// inspected, not built.
		sdk.ywLogin(game, login());
		assertEquals(ControlCenterActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void signInWithItsScreenKeepsAccountAndCookiesThenAutoSignsIn() throws Exception {
		init();
		sdk.ywLogin(game, login());
		// center() consumes the intent this login just started and builds the screen from it.
		Activity center = center().get();
		type(center, R.id.yw_account_login_account, "test");
		type(center, R.id.yw_account_login_password, "123456");
		click(center, R.id.yw_account_login_log);
		// 0 is the success code in every listener and return value these tests check.
		assertEquals(0, await());
		assertTrue(center.isFinishing());
		assertEquals("test", sdk.ywGetAccount(game));
		assertTrue(sdk.getCookie(game).toString().contains("usersign="));
		// The second login must succeed with no screen: next() returns null because no activity
		// was started.
		sdk.ywLogin(game, login());
		assertEquals(0, await());
		assertNull(next());
		assertTrue(sdk.isLogined(game));
	}

	@Test
	public void closingTheLoginScreenCancels() throws Exception {
		init();
		// A launched Game and Start's helpers are used here so the activity shown after each step
		// is followed, not just an intent.
		Activity g = Start.launch(Game.class);
		sdk.ywLogin(g, login());
		Activity center = Start.settle(g, 5);
		assertEquals(ControlCenterActivity.class, center.getClass());
		// The title bar's right button closes the control centre and brings back the game, and the
		// listener then gets the cancel code.
		assertEquals(g, Start.tap(center, "yw_title_right_btn_id"));
		assertEquals(YWReturnCode.YW_COM_PLATFORM_ERROR_CANCELL, await());
	}

	@Test
	public void registerThenSignInWithoutScreenChecksThePassword() throws Exception {
		init();
		String name = signUp();
		sdk.ywLogout(YWPlatform.LOGOUT_TO_NON_RESET_AUTO_LOGIN_CONFIG, game);
		// After a logout that keeps the auto-login config, a login with name and password still
		// checks the password: a wrong one gives USERNAME_OR_PASSWORD_ERROR and leaves the session
		// signed out.
		sdk.ywLogin(game, name, "wrong", login());
		assertEquals(YWReturnCode.YW_USERNAME_OR_PASSWORD_ERROR, await());
		assertFalse(sdk.isLogined(game));
		sdk.ywLogin(game, name, "abc123", login());
		assertEquals(0, await());
		assertEquals(name, sdk.ywGetAccount(game));
		// A successful login also fills in a positive uid.
		assertTrue(sdk.ywGetUid() > 0);
	}

	@Test
	public void registerFromTheLoginViewWithItsAgreement() throws Exception {
		init();
		sdk.ywLogin(game, login());
		Activity center = center().get();
		click(center, R.id.yw_account_login_reg);
		click(center, R.id.yw_custom_account_register_agreement);
		// The agreement link starts YWUserRegClauseActivity; next() supplies its intent.
		Activity clause = Robolectric.buildActivity(YWUserRegClauseActivity.class, next()).setup().get();
		// Tapping this view on the clause screen finishes it, leaving the registration form in the
		// control centre.
		click(clause, com.yw.store.R.id.ystore_iso_bottom_loadingimage);
		assertTrue(clause.isFinishing());
		// seq is bumped once here and read unchanged at the assertion, so both use the same name.
		type(center, R.id.yw_custom_account_register_account, "viewreg" + (++seq));
		type(center, R.id.yw_custom_account_register_password, "abc123");
		click(center, R.id.yw_custom_register_button);
		assertEquals(0, await());
		assertEquals("viewreg" + seq, sdk.ywGetAccount(game));
	}

	@Test
	public void quickRegisterSignsInANewAccount() throws Exception {
		init();
		// Quick registration takes no name or password and creates an account whose name starts
		// with "yw".
		sdk.quickReg(game, new YWCallBackListener.OnQuickRegProcessListener() {
			public void finishRegProcess(int c) {
				code[0] = c;
			}
		});
		assertEquals(0, await());
		assertTrue(sdk.ywGetAccount(game).startsWith("yw"));
		sdk.ywLogout(YWPlatform.LOGOUT_TO_RESET_AUTO_LOGIN_CONFIG, game);
		// After a resetting logout the login opens its screen again, and tapping the register tip
		// there signs in at once, reporting 0.
		sdk.ywLogin(game, login());
		click(center().get(), R.id.yw_account_login_reg_tips);
		assertEquals(0, await());
		assertTrue(sdk.isLogined(game));
	}

	@Test
	public void logoutClearsTheSession() throws Exception {
		init();
		signUp();
		// A resetting logout clears the session, puts the uid back to 0 and turns auto login off.
		sdk.ywLogout(YWPlatform.LOGOUT_TO_RESET_AUTO_LOGIN_CONFIG, game);
		assertFalse(sdk.isLogined(game));
		assertEquals(0, sdk.ywGetUid());
		assertFalse(sdk.isAutoLogin(game));
		// Even with auto login turned back on, the next login opens the control centre, so the
		// reset logout leaves no session to resume.
		sdk.setAutoLogin(game, true);
		sdk.ywLogin(game, login());
		assertEquals(ControlCenterActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void logoutSessionEndsTheServerSession() throws Exception {
		init();
		signUp();
		// status() asks for the login status: LOGIN_VALID while signed in, LOGIN_INVALID once
		// logoutSession has run.
		assertEquals(YWCallBackListener.OnLoginStatusListener.LOGIN_VALID, status());
		sdk.logoutSession(game, new YWCallBackListener.OnLogoutSessionListener() {
			public void finishLogoutProcess(int c) {
				code[0] = c;
			}
		});
		assertEquals(YWCallBackListener.OnLogoutSessionListener.LOGOUT_SUCCESS, await());
		// Ending the server session also signs out locally.
		assertFalse(sdk.isLogined(game));
		assertEquals(YWCallBackListener.OnLoginStatusListener.LOGIN_INVALID, status());
	}

	@Test
	public void payEndsUnpaidUnlessTheBillingAnswersPaid() throws Exception {
		init();
		// ywPayForCoin returns its code straight away: not-logged-in before signUp, 0 once signed
		// in, which also starts the card-payment screen that payByCard fills.
		assertEquals(YWReturnCode.YW_COM_PLATFORM_ERROR_NOT_LOGIN, pay());
		signUp();
		assertEquals(0, pay());
		payByCard();
		// With the billing answering unpaid, submitting the card ends in PAY_FAIL through the
		// listener.
		assertEquals(YWReturnCode.YW_COM_PLATFORM_ERROR_PAY_FAIL, await());
	}

	@Test
	public void payIsPaidWhenTheBillingSaysSo() throws Exception {
		init();
		signUp();
		// setPaid(true) makes the billing answer paid; the finally block puts it back so later
		// tests see the unpaid default.
		StandInServer.setPaid(true);
		try {
			assertEquals(0, pay());
			payByCard();
			assertEquals(0, await());
		} finally {
			StandInServer.setPaid(false);
		}
	}

	@Test
	public void passwordChangeThenSignInWithTheNewPassword() throws Exception {
		init();
		String name = signUp();
		Activity center = userCentre(name);
		click(center, R.id.yw_edit_password);
		type(center, R.id.yw_old_pwd, "abc123");
		type(center, R.id.yw_new_pwd, "newpass1");
		type(center, R.id.yw_confirm_pwd, "newpass1");
		// Waiting for the name line again lets the password request finish before the logout
		// below.
		click(center, R.id.yw_pwd_button);
		assertTrue(shows(center, "用户名：" + name));
		sdk.ywLogout(YWPlatform.LOGOUT_TO_RESET_AUTO_LOGIN_CONFIG, game);
		sdk.ywLogin(game, name, "newpass1", login());
		assertEquals(0, await());
	}

	@Test
	public void renameOnceWithItsListener() throws Exception {
		init();
		signUp();
		String name = "renamed" + (++seq);
		// ywEditUser returns 0 at once and opens the rename form; its listener reports
		// EDIT_SUCCESS only after the form is submitted.
		assertEquals(0, sdk.ywEditUser(game, new YWCallBackListener.OnEditUserProcessListener() {
			public void finishEditProcess(int c) {
				code[0] = c;
			}
		}));
		Activity center = center().get();
		type(center, R.id.yw_new_username, name);
		type(center, R.id.yw_new_pwd, "renamepw");
		click(center, R.id.yw_pwd_button);
		assertEquals(YWCallBackListener.OnEditUserProcessListener.EDIT_SUCCESS, await());
		assertEquals(name, sdk.ywGetAccount(game));
		// One rename raises the edit count from 0 to 1.
		assertEquals(1, sdk.ywGetUidEditCount());
		sdk.ywLogout(YWPlatform.LOGOUT_TO_RESET_AUTO_LOGIN_CONFIG, game);
		// The new name signs in with the password set alongside it.
		sdk.ywLogin(game, name, "renamepw", login());
		assertEquals(0, await());
	}

	@Test
	public void userCentreRealNameAndPasswordProtection() throws Exception {
		init();
		Activity center = userCentre(signUp());
		click(center, R.id.yw_user_authentication);
		type(center, R.id.yw_true_name, "张三");
		// A 14-digit card number is rejected by a toast before any request; the 18-digit one below
		// is accepted and shown with the real name.
		type(center, R.id.yw_id_card, "11010119900101");
		click(center, R.id.yw_authentication_btn);
		assertEquals(center.getString(R.string.check_id_card_invalid), ShadowToast.getTextOfLatestToast());
		type(center, R.id.yw_id_card, "110101199001011234");
		click(center, R.id.yw_authentication_btn);
		assertTrue(shows(center, "实名认证：张三 110101199001011234"));
		click(center, R.id.yw_password_protect_set);
		// Setting a protection answer marks the item as set; opening the item again shows the
		// question and the change form.
		type(center, R.id.yw_pwd_answer, "北京");
		click(center, R.id.yw_set_pwd_protect_btn);
		assertTrue(shows(center, "密保问题：已设置"));
		click(center, R.id.yw_password_protect_set);
		assertTrue(shows(center, "密保问题：您的出生地是？"));
		click(center, R.id.yw_edit_pwd_protect_btn);
		// Changing the answer needs the old one: empty gives a toast straight away.
		assertEquals(center.getString(R.string.check_old_pwd_answer_null_error), ShadowToast.getTextOfLatestToast());
		type(center, R.id.yw_old_pwd_answer, "上海");
		type(center, R.id.yw_pwd_answer, "广州");
		click(center, R.id.yw_edit_pwd_protect_btn);
		// A wrong old answer gets a refusal toast while the form stays open; the right one then
		// succeeds.
		assertTrue(refused(center, R.id.yw_edit_pwd_protect_btn));
		type(center, R.id.yw_old_pwd_answer, "北京");
		click(center, R.id.yw_edit_pwd_protect_btn);
		assertTrue(shows(center, "修改密保成功"));
		assertTrue(shows(center, "密保问题：已设置"));
	}

	@Test
	public void userCentreEmailAndFindPasswordByEmail() throws Exception {
		init();
		String name = signUp();
		Activity center = userCentre(name);
		click(center, R.id.yw_emai_binding);
		type(center, R.id.yw_email_input, "a@mail");
		click(center, R.id.yw_email_bingding);
		assertEquals(center.getString(R.string.check_email_format_error), ShadowToast.getTextOfLatestToast());
		type(center, R.id.yw_email_input, "a@mail.example");
		click(center, R.id.yw_email_bingding);
		assertTrue(shows(center, "邮箱：a@mail.example"));
		// Opening the binding item again gives the change form, and the new address replaces the
		// old one.
		click(center, R.id.yw_emai_binding);
		type(center, R.id.yw_new_email, "b@mail.example");
		click(center, R.id.yw_email_relieve_btn);
		assertTrue(shows(center, "邮箱：b@mail.example"));
		sdk.ywLogout(YWPlatform.LOGOUT_TO_RESET_AUTO_LOGIN_CONFIG, game);
		sdk.ywLogin(game, login());
		center = center().get();
		// Finding the password by mail is refused for the replaced address and accepted only for
		// the current one, after which the login view's forget link shows again.
		click(center, R.id.yw_login_forget_password);
		type(center, R.id.yw_find_account_edit, name);
		type(center, R.id.yw_find_email, "a@mail.example");
		click(center, R.id.yw_find_pwd_email_button);
		assertTrue(refused(center, R.id.yw_find_pwd_email_button));
		type(center, R.id.yw_find_email, "b@mail.example");
		click(center, R.id.yw_find_pwd_email_button);
		assertTrue(shows(center, "找回密码的邮件已发送至b@mail.example"));
		assertTrue(shows(center, "忘记密码？"));
	}

	@Test
	public void userCentrePhoneBindCheckAndUnbind() throws Exception {
		init();
		Activity center = userCentre(signUp());
		click(center, R.id.yw_phone_binding);
		// Binding needs only the number and a code.
		type(center, R.id.yw_phone_number, "13900000000");
		type(center, R.id.yw_phone_authcode, "1234");
		click(center, R.id.yw_phone_binding_button);
		assertTrue(shows(center, "手机：13900000000"));
		click(center, R.id.yw_phone_binding);
		// On the unbinding form a ten-digit number is refused a code with a toast; the
		// eleven-digit one gets it.
		type(center, R.id.yw_phone_number, "1390000000");
		click(center, R.id.yw_phone_authcode_btn);
		assertEquals(center.getString(R.string.yw_phone_number_error), ShadowToast.getTextOfLatestToast());
		type(center, R.id.yw_phone_number, "13900000000");
		click(center, R.id.yw_phone_authcode_btn);
		assertTrue(shows(center, "验证码已发送"));
		type(center, R.id.yw_phone_authcode, "1234");
		type(center, R.id.yw_comm_password, "abc123");
		// Unbinding takes the code and the account password; the phone line then shows unbound.
		click(center, R.id.yw_phone_binding_button);
		assertTrue(shows(center, "手机：未绑定"));
	}

	@Test
	public void demoMainActivitySignsInToTheGameAndAsksBeforeExit() throws Exception {
		// No init() here: MainActivity's sign-in button leads to the control centre, and signing
		// in there brings up Game.
		Activity main = Start.launch(MainActivity.class);
		Activity center = Start.tap(main, "登录并进入游戏");
		Start.type(center, "yw_account_login_account", "test");
		Start.type(center, "yw_account_login_password", "123456");
		Activity g = Start.tap(center, "yw_account_login_log");
		assertEquals(Game.class, g.getClass());
		// Back from the game returns to MainActivity; its exit button asks with a dialog,
		// confirmed through the positive button.
		assertEquals(main, Start.tap(g, "back"));
		Start.tap(main, "退出");
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the confirm click queued before the finishing check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void demoGameButtons() throws Exception {
		init();
		signUp();
		Activity demo = Start.launch(Game.class);
		Activity g = demo;
		g = Start.tap(g, "用户中心");
		assertTrue(shows(g, "用户中心"));
		g = Start.tap(g, "关闭");
		assertEquals(demo, g);
		g = Start.tap(g, "定额支付（50元）");
		assertTrue(shows(g, "支付金额：50元"));
		g = Start.tap(g, "关闭");
		g = Start.tap(g, "修改帐号");
		assertTrue(shows(g, "修改用户名"));
		g = Start.tap(g, "关闭");
		// Each demo button goes through the same SDK singleton, so isLogined and ywGetAccount on
		// the setUp game follow these taps.
		Start.tap(g, "注销会话");
		assertFalse(sdk.isLogined(game));
		Start.tap(g, "快速注册");
		assertTrue(sdk.ywGetAccount(game).startsWith("yw"));
		Start.tap(g, "注销帐号");
		assertFalse(sdk.isLogined(game));
		Start.tap(g, "注册帐号");
		// The register button always creates the fixed account demouser121.
		assertEquals("demouser121", sdk.ywGetAccount(game));
		// Switching without restart opens the register screen and turns auto login off.
		g = Start.tap(g, "切换帐号（不重启）");
		assertTrue(shows(g, "注册新帐号"));
		assertFalse(sdk.isAutoLogin(game));
		assertEquals(demo, Start.tap(g, "关闭"));
		// Switching with restart finishes the demo and kills the process, which ShadowProcess
		// records.
		Start.tap(demo, "切换帐号（重启）");
		assertTrue(demo.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	/**
	 * Initialises the SDK with Game as its context and waits for the init listener to report 0;
	 * later SDK calls need this first.
	 */
	private void init() throws Exception {
		YWAppInfo info = new YWAppInfo();
		info.setAppId("YOUR_APP_ID");
		info.setAppKey("YOUR_APP_KEY");
		info.setCtx(game);
		sdk.ywInital(info, new YWCallBackListener.OnInitCompleteListener() {
			public void onComplete(int c, String description) {
				code[0] = c;
			}
		});
		assertEquals(0, await());
	}

	/**
	 * Registers a new plat<n> account with password abc123; the tests then read it back as the
	 * signed-in account, so registration also signs in.
	 */
	private String signUp() throws Exception {
		String name = "plat" + (++seq);
		sdk.ywUserReg(game, name, "abc123", null, new YWCallBackListener.OnRegProcessListener() {
			public void finishRegProcess(int c) {
				code[0] = c;
			}
		});
		assertEquals(0, await());
		return name;
	}

	private YWCallBackListener.OnLoginProcessListener login() {
		return new YWCallBackListener.OnLoginProcessListener() {
			public void finishLoginProcess(int c) {
				code[0] = c;
			}
		};
	}

	private int status() throws Exception {
		sdk.checkLoginStatus(game, new YWCallBackListener.OnLoginStatusListener() {
			public void finishLogoutProcess(int c) {
				code[0] = c;
			}
		});
		return await();
	}

	private int pay() {
		// The order id is made unique for each call with seq.
		return sdk.ywPayForCoin(game, 10, "元宝", "order" + (++seq), 50, "test", "86", "c1", "c2", "c3",
				new YWCallBackListener.OnPayProcessListener() {
					public void finishPayProcess(int c) {
						code[0] = c;
					}
				});
	}

	private void payByCard() {
		// Fills and submits the card form on the payment screen that pay() started.
		Activity center = center().get();
		type(center, R.id.yw_card_id_edit, "12345678901");
		type(center, R.id.yw_card_pwd_edit, "9876543210");
		type(center, R.id.yw_card_money_edit, "50");
		click(center, R.id.yw_card_pay_button);
	}

	private Activity userCentre(String name) throws Exception {
		// ywEditUserInfo returns 0 and starts the user centre; waiting for the name line makes
		// sure the page has loaded before the test clicks in it.
		assertEquals(0, sdk.ywEditUserInfo(game));
		Activity center = center().get();
		assertTrue(shows(center, "用户名：" + name));
		return center;
	}

	private Intent next() {
		// Pops the next intent from Robolectric's queue of started activities; null when none is
		// waiting, and each intent comes back only once.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private ActivityController<ControlCenterActivity> center() {
		return Robolectric.buildActivity(ControlCenterActivity.class, next()).setup();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Runs the main looper until the listener reports. */
	private int await() throws Exception {
		// The sleep gives the SDK's background work time to post its result and idle() runs it on
		// the main looper; 500 rounds of 20 ms cap the wait.
		for (int i = 0; i < 500 && code[0] == NONE; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		int c = code[0];
		// Resetting keeps a stale result from satisfying the next await().
		code[0] = NONE;
		return c;
	}

	/** Runs the main looper until the answer comes: a message, the page (with that button) still shown. */
	private static boolean refused(Activity a, int button) throws Exception {
		// A refusal is taken as a new toast appearing, counted from here.
		int toasts = ShadowToast.shownToastCount();
		for (int i = 0; i < 500 && ShadowToast.shownToastCount() == toasts; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// True only if a new toast came and the button is still shown, i.e. the page did not move
		// on.
		return ShadowToast.shownToastCount() > toasts && a.findViewById(button).isShown();
	}

	/** Runs the main looper until the screen or the latest toast shows the text. */
	private static boolean shows(Activity a, String text) throws Exception {
		for (int i = 0; i < 500; i++) {
			// Checks every text in the window and the latest toast each round, so a result shown
			// either way counts.
			if (Start.texts(a.getWindow().getDecorView()).contains(text) || text.equals(ShadowToast.getTextOfLatestToast())) {
				return true;
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return false;
	}
}
