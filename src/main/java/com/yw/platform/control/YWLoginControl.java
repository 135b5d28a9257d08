package com.yw.platform.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zalbenia.mobile.model.EncryptType;
import com.zalbenia.mobile.net.RequestParams;
import com.zalbenia.mobile.net.cookie.CookieJar;
import com.zalbenia.mobile.service.HttpService;
import com.zalbenia.mobile.utilss.json.JsonUtility;
import com.zalbenia.mobile.utilss.reflection.ReflectionUtils;
import com.yw.platform.YWCallBackListener;
import com.yw.platform.base.YWReturnCode;
import com.yw.platform.base.model.YWBaseInfo;
import com.yw.platform.log.Log;
import com.yw.platform.model.YWBaseUserInfo;
import com.yw.platform.model.YWLoginReturnInfo;
import com.yw.platform.utils.ImageUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;

/**
 * 登录、注册控制类
 */
public class YWLoginControl extends YWBaseControl {
	private static final String TAG = "YWLoginControl";

	private static final String LOGOUT_URL = "http://member.portal.example/?m=appUser&action=logout";
	private static final String CHECK_LOGIN_URL = "http://member.portal.example/?m=appUser&action=checkLogin";

	private static YWLoginControl instance;

	/**
	 * Static and overwritten on every getInstance call, so all work uses the application context
	 * of the latest caller.
	 */
	private static Context mContext;

	/**
	 * One HttpService reused by every request in this class; getCookie reads its cookie jar.
	 */
	private HttpService mHttpService = new HttpService();

	/**
	 * Refreshes mContext before returning the single instance, which is created on the first call.
	 */
	public static YWLoginControl getInstance(Context context) {
		mContext = context.getApplicationContext();
		if (instance == null) {
			instance = new YWLoginControl();
		}
		return instance;
	}

	/**
	 * @return 登录后服务器返回的Set-Cookie
	 */
	public ArrayList<String> getCookie() {
		// Builds a new list on each call; it is empty when the service has no cookie jar.
		ArrayList<String> cookies = new ArrayList<String>();
		CookieJar jar = mHttpService.getCookie();
		if (jar != null) {
			cookies.addAll(jar.getCookies());
		}
		return cookies;
	}

	/**
	 * Uses the listener registered in YWCallBackListener.mOnLoginProcessListener. If that is null,
	 * the sign-in still runs and saves its results, but nobody is told.
	 */
	public void autoLogin(String userName, String pwd) {
		autoLogin(userName, pwd, YWCallBackListener.mOnLoginProcessListener);
	}

	public void autoLogin(final String userName, final String pwd,
			final YWCallBackListener.OnLoginProcessListener listener) {
		signInInBackground(userName, pwd, false, listener);
	}

	public void ywUserReg(final String userName, final String pwd, String email,
			final YWCallBackListener.OnRegProcessListener listener) {
		// Checks run in order and the first failure decides the code. For example, an empty name
		// gives CHECK_ACCOUNT_NULL_ERROR even when the password is also empty.
		int code = YWCallBackListener.OnRegProcessListener.REG_SUCCESS;
		if (TextUtils.isEmpty(userName)) {
			code = YWCallBackListener.OnRegProcessListener.CHECK_ACCOUNT_NULL_ERROR;
		} else if (!userName.matches("[a-zA-Z][a-zA-Z0-9_]{3,19}")) {
			code = YWCallBackListener.OnRegProcessListener.CHECK_ACCOUNT_FORMAT_ERROR;
		} else if (TextUtils.isEmpty(pwd)) {
			code = YWCallBackListener.OnRegProcessListener.CHECK_PWD_NULL_ERROR;
		} else if (!pwd.matches("\\S{6,20}")) {
			code = YWCallBackListener.OnRegProcessListener.CHECK_PWD_FORMAT_ERROR;
		} else if (!TextUtils.isEmpty(email)
				&& !email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
			code = YWCallBackListener.OnRegProcessListener.CHECK_EMAIL_FORMAT_ERROR;
		}
		// A failed check is queued to the listener at once as an empty message, and no request is
		// made.
		if (code != YWCallBackListener.OnRegProcessListener.REG_SUCCESS) {
			if (listener != null) {
				listener.sendEmptyMessage(code);
			}
			return;
		}
		signInInBackground(userName, pwd, true, listener);
	}

	/**
	 * 快速注册:生成帐号和密码后注册
	 */
	public void quickReg(final YWCallBackListener.OnQuickRegProcessListener listener) {
		// nextInt(90000000) yields 0 to 89999999, so the name is "yw" plus an 8-digit number from
		// 10000000 to 99999999.
		Random random = new SecureRandom();
		final String userName = "yw" + (10000000 + random.nextInt(90000000));
		// A 32-character set, so each of the 8 password positions has 32 choices.
		String chars = "abcdefghijkmnpqrstuvwxyz23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		final String pwd = sb.toString();
		// Registered like ywUserReg but without format checks. The generated 10-character name
		// starts with a letter and the 8-character password has no whitespace, so both already fit
		// those rules.
		signInInBackground(userName, pwd, true, listener);
	}

	/**
	 * 注销服务器会话
	 */
	public void logoutSession(final YWCallBackListener.OnLogoutSessionListener listener) {
		// Runs the request off the calling thread and posts the code to the main looper, so
		// finishLogoutProcess runs on the UI thread whichever thread called this.
		new Thread(new Runnable() {
			public void run() {
				final int code = postForStatus(LOGOUT_URL) == 1 ? YWCallBackListener.OnLogoutSessionListener.LOGOUT_SUCCESS
						: YWCallBackListener.OnLogoutSessionListener.LOGOUT_ERROR;
				if (code == YWCallBackListener.OnLogoutSessionListener.LOGOUT_SUCCESS) {
					// Local session state is cleared only after the server answers with status 1;
					// on failure it is left as it was.
					YWControlCenter.getInstance().clearSession();
				}
				if (listener != null) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							listener.finishLogoutProcess(code);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 检查服务器会话是否有效
	 */
	public void checkLoginStatus(final YWCallBackListener.OnLoginStatusListener listener) {
		new Thread(new Runnable() {
			public void run() {
				// Any status other than 1 counts as LOGIN_INVALID, including the 0 from a failed
				// request.
				final int code = postForStatus(CHECK_LOGIN_URL) == 1 ? YWCallBackListener.OnLoginStatusListener.LOGIN_VALID
						: YWCallBackListener.OnLoginStatusListener.LOGIN_INVALID;
				if (listener != null) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							listener.finishLogoutProcess(code);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Posts an empty parameter set and returns the reply's status field. Any exception, such as a
	 * network error or a reply that cannot be read as YWLoginReturnInfo, is logged and yields 0,
	 * which every caller treats as failure.
	 */
	private int postForStatus(String url) {
		try {
			String result = mHttpService.httpPost(url, new RequestParams());
			YWLoginReturnInfo ret = (YWLoginReturnInfo) JsonUtility.createStrongObjectFromJSON(
					ReflectionUtils.discoverType(YWLoginReturnInfo.class), result);
			return ret.getStatus();
		} catch (Exception e) {
			Log.e(TAG, url + " error:" + e.getMessage());
		}
		return 0;
	}

	/** 在后台线程登录或注册,结果发给监听者 */
	private void signInInBackground(final String userName, final String pwd, final boolean register,
			final Handler listener) {
		// The network call and the database and preference writes inside signIn all run on this
		// new thread; only the returned Message goes to the listener's thread.
		new Thread(new Runnable() {
			public void run() {
				Message msg = signIn(userName, pwd, register);
				// With no listener the result is dropped, but a successful sign-in has already
				// updated the global user and the history.
				if (listener != null) {
					listener.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * 登录或注册,成功后保存用户信息和登录历史
	 */
	private Message signIn(String userName, String pwd, boolean register) {
		Message msg = new Message();
		// These defaults stand if the request or parsing throws: a register attempt reports
		// LOGIN_FAIL and a login attempt NETWORK_FAIL, both with the text "net error.".
		msg.what = register ? YWReturnCode.YW_COM_PLATFORM_ERROR_LOGIN_FAIL
				: YWReturnCode.YW_COM_PLATFORM_ERROR_NETWORK_FAIL;
		msg.obj = "net error.";
		try {
			String result = register ? mHttpService.register(userName, pwd, EncryptType.NONE)
					: mHttpService.login(userName, pwd, EncryptType.NONE);
			YWLoginReturnInfo ret = (YWLoginReturnInfo) JsonUtility.createStrongObjectFromJSON(
					ReflectionUtils.discoverType(YWLoginReturnInfo.class), result);
			// The server's description is copied before the status check, so failure messages
			// carry the server text too.
			msg.obj = ret.getDesc();
			if (ret.getStatus() == 1) {
				msg.what = YWReturnCode.YW_COM_PLATFORM_SUCCESS;
				// On status 1 the global user is replaced. Then the uid, name and password go to
				// login history and the name to preferences, all before the listener receives the
				// message.
				YWBaseInfo.gUserInfo = new YWBaseUserInfo(ret.getUid(),
						ret.getUsername(), ret.getSessionid(), ret.getUp_username());
				YWControlCenter.getInstance().addUserInfo(mContext, ret.getUsername(),
						ret.getUid(), pwd);
				ImageUtils.setSharePreferences(mContext, "zalbenia_915_account",
						ret.getUsername());
			} else if (register && ret.getStatus() == YWCallBackListener.OnRegProcessListener.USER_EXIST) {
				msg.what = YWCallBackListener.OnRegProcessListener.USER_EXIST;
			} else if (!register && ret.getStatus() == YWReturnCode.YW_USERNAME_OR_PASSWORD_ERROR) {
				msg.what = YWReturnCode.YW_USERNAME_OR_PASSWORD_ERROR;
			} else {
				msg.what = YWReturnCode.YW_COM_PLATFORM_ERROR_LOGIN_FAIL;
			}
		} catch (Exception e) {
			Log.e(TAG, "sign in error:" + e.getMessage());
		}
		return msg;
	}
}
