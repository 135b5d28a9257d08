/*
 * Routes SDK requests (init, login, payment, user center, logout and account switching) to views
 * or login calls, after checks on network, login state and arguments. State lives in static
 * fields: app identity and the current user in YWBaseInfo, and listeners in YWCallBackListener,
 * where each call replaces the one before. Persistent flags such as auto-login and app-init go to
 * shared preferences through ImageUtils. A user counts as logged in only while
 * YWBaseInfo.gUserInfo holds a non-empty session id, and clearSession ends that. inital must run
 * first, because login reports -5 until the app-init preference is set.
 */
package com.yw.platform.control;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.yw.platform.YWApp;
import com.yw.platform.YWCallBackListener;
import com.yw.platform.YWPlatform;
import com.yw.platform.base.ResourceExchange;
import com.yw.platform.base.YWReturnCode;
import com.yw.platform.base.model.YWAppInfo;
import com.yw.platform.base.model.YWBaseInfo;
import com.yw.platform.base.model.YWLoginInfo;
import com.yw.platform.data.YWLoginDBHelper;
import com.yw.platform.log.Log;
import com.yw.platform.utils.CommonFunctionUtils;
import com.yw.platform.utils.ImageUtils;
import com.yw.platform.view.YWTransferInfo;
import com.yw.platform.view.widget.YWChangeCenterView;

import java.util.ArrayList;

public class YWControlCenter {
	private static final String TAG = "yw_sdk_YWControlCenter";
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static YWControlCenter instance = null;

	private YWControlCenter() {
	}

	public static YWControlCenter getInstance() {
		if (instance == null) {
			instance = new YWControlCenter();
		}
		return instance;
	}

	/**
	 * Returns -4 before changing any state when info, its context, the app id or the app key is
	 * missing. Otherwise it returns 0 right away, and the outcome of the init thread is not
	 * reflected here.
	 */
	public int inital(YWAppInfo info,YWCallBackListener.OnInitCompleteListener listener) {
		int ret = YWReturnCode.YW_COM_PLATFORM_SUCCESS;

		if (info == null || info.getCtx() == null
				|| TextUtils.isEmpty(info.getAppId())
				|| TextUtils.isEmpty(info.getAppKey())) {
			return YWReturnCode.YW_COM_PLATFORM_ERROR_PARAM;
		}
		
		// A null listener keeps the one registered before.
		if (listener != null) {
			YWCallBackListener.mOnInitCompleteListener = listener;
		}
		YWBaseInfo.gAppId = info.getAppId();
		YWBaseInfo.gAppKey = info.getAppKey();
		YWBaseInfo.gContext = info.getCtx();
		
		YWApp.getApp();
		// Drops any current user, so isLogin is false until a new login.
		YWBaseInfo.gUserInfo = null;
		// 清空全局变量的帐号
		ImageUtils.setSharePreferences(info.getCtx(), "zalbenia_915_account",
				"");
		// Resets the yw_init_app preference, which isAppInit reads and which gates login.
		ImageUtils.setSharePreferences(info.getCtx(), "yw_init_app",false);
		Log.i(TAG , "sdk version:"+getSDKVersion());
		
		
		initApp(YWBaseInfo.gContext, YWBaseInfo.gAppId,YWBaseInfo.gAppKey);
		return ret;
	}
	
	/**
	 * Starts YWSystemControl's init thread only while isAppInit reports false.
	 */
	private void initApp(Context mContext,String appId,String appKey){
		if( !isAppInit(mContext)){
			YWSystemControl.getInstance(mContext).initAPPThread(mContext,appId,appKey);
		}
	}

	public boolean isAppInit(Context ctx){
		return ImageUtils.getStringKeyForBoolValueF(ctx,"yw_init_app");
	}
	
	
	/**
	 * Reads the auto-login preference that setAutoLogin, both logout methods and switchAccount
	 * write.
	 */
	public boolean isAutoLogin(Context context) {
		return ImageUtils.getStringKeyForBoolValueT(context,
				"zalbenia_is_auto_login");
	}

	public void setAutoLogin(Context context, boolean autoLogin) {
		ImageUtils.setSharePreferences(context, "zalbenia_is_auto_login", autoLogin);
	}

	/**
	 * Turns on debug logging only on a real device; setDebugMode does the reverse and turns it on
	 * only in an emulator.
	 */
	public void setPhoneDebugMode(Context context) {
		if (!CommonFunctionUtils.isEmulator(context))
			Log.setDebugMode();
	}

	/**
	 * Checks run in order: network (-3), then login (-106, with a toast), then orderId and ctx
	 * (-4). A return of 0 only means the payment view was requested. An empty serverId becomes
	 * "1", so "" gives "1" and "s2" stays "s2". Unlike pay, this takes the paying app id from the
	 * caller and sets gIsPayForAllGame.
	 */
	public int payAllGame(Context ctx, String appId, int exchange_rato,
			String gamebi_name, String orderId, int amount, String desc,
			String serverId, YWCallBackListener.OnPayProcessListener financeListener) {
		int ret = YWReturnCode.YW_COM_PLATFORM_SUCCESS;
		if (!CommonFunctionUtils.checkNetWork(ctx)) {
			ret = YWReturnCode.YW_COM_PLATFORM_ERROR_NETWORK_FAIL;
		} else if (!isLogin(ctx)) {
			Toast.makeText(ctx, "未登录.", Toast.LENGTH_SHORT).show();
			ret = YWReturnCode.YW_COM_PLATFORM_ERROR_NOT_LOGIN;
		} else {
			// The listener is stored before the argument check, so a call that returns -4 still
			// replaces the previous pay listener.
			if (financeListener != null) {
				YWCallBackListener.mOnPayProcessListener = financeListener;
			}

			if (TextUtils.isEmpty(orderId) || ctx == null) {
				ret = YWReturnCode.YW_COM_PLATFORM_ERROR_PARAM;
			} else {
				String serve = TextUtils.isEmpty(serverId) ? "1" : serverId;
				YWBaseInfo.setIsPayCallback(false);
				YWTransferInfo info = new YWTransferInfo(
						9001);
				info.addElement("cooOrderSerial", orderId);
				info.addElement("payExchangeRato", exchange_rato);
				info.addElement("payGameCoinName", gamebi_name);
				info.addElement("payMoneyCount", amount);
				info.addElement("payDescription", desc);
				info.addElement("payServerId", serve);
				YWBaseInfo.gIsPayForAllGame = true;
				YWBaseInfo.gPayAppId = appId;
				YWChangeCenterView.toShowView(ctx, -1,
						9002, info);
			}
		}
		return ret;
	}

	/**
	 * Filled by isLoginWithNoView and read right after by login; it holds the stored login records
	 * from the last query.
	 */
	ArrayList<YWLoginInfo> mLoginInfoList = null;

	/**
	 * True only when auto-login is on and the login database holds at least one record. It also
	 * refreshes mLoginInfoList, which login then reads.
	 */
	private boolean isLoginWithNoView(Context context) {
		boolean isLogin = false;
		if (isAutoLogin(context)) {
			YWLoginDBHelper loginDB = new YWLoginDBHelper(context);
			mLoginInfoList = loginDB.query();
			if (mLoginInfoList != null && mLoginInfoList.size() >= 1) {
				isLogin = true;
			}
		}
		return isLogin;
	}

	/**
	 * Fails with -5 through the stored listener when the app-init flag is not set. If a null
	 * listener is passed, any previously registered listener gets that code. With auto-login on
	 * and a saved record, it logs in silently with the first record's name and password; otherwise
	 * it opens the login activity.
	 */
	public void login(Context context, YWCallBackListener.OnLoginProcessListener listener) {

		if (listener != null) {
			YWCallBackListener.mOnLoginProcessListener = listener;
		}

		ResourceExchange.getInstance(context);
		
		if(!isAppInit(context)){
			if (YWCallBackListener.mOnLoginProcessListener != null) {
				YWCallBackListener.mOnLoginProcessListener
						.sendEmptyMessage(
								YWReturnCode.YW_COM_PLATFORM_ERROR_APP_KEY_INVALID);
			}
			return;
		}
		
		if (isLoginWithNoView(context)) {

			String account = mLoginInfoList.get(0).getName();
			String pwd = mLoginInfoList.get(0).getPwd();
			YWControlMethods.startLoginWithNoActivity(context, account, pwd);
		} else {
			YWControlMethods.startLoginActivity(context);
		}
	}

	/**
	 * Logs in with the given credentials at once; it checks neither the app-init flag nor the
	 * auto-login setting.
	 */
	public void login(Context context, String username, String pwd,
			YWCallBackListener.OnLoginProcessListener listener) {

		if (listener != null) {
			YWCallBackListener.mOnLoginProcessListener = listener;
		}

		YWControlMethods.startLoginWithNoActivity(context, username, pwd,
				listener);
	}

	/**
	 * 用户调用支付接口
	 * 
	 * @param ctx
	 *            Context
	 * @param exchange_rato
	 *            兑换比率
	 * @param gamebi_name
	 *            游戏币名称（元宝、钻石等）
	 * @param orderId
	 *            订单流水号,由用户（开发商）线下分配，
	 * @param amount
	 *            消费的真实金额
	 * @param desc
	 *            描述
	 * @param serverId
	 *            服务器id
	 * @param custom_1
	 *            自定义字段1
	 * @param custom_2
	 *            自定义字段2
	 * @param custom_3
	 *            自定义字段3
	 * @param financeListener
	 *            对应的支付回调
	 */
	public int pay(Context ctx, int exchange_rato, String gamebi_name,
			String orderId, int amount, String desc, String serverId,
			String custom_1, String custom_2, String custom_3,
			YWCallBackListener.OnPayProcessListener financeListener) {
		// Follows the same check order and return codes as payAllGame. It also adds the three
		// custom fields and uses this app's own id as the paying app id.
		int ret = YWReturnCode.YW_COM_PLATFORM_SUCCESS;

		if (!CommonFunctionUtils.checkNetWork(ctx)) {
			ret = YWReturnCode.YW_COM_PLATFORM_ERROR_NETWORK_FAIL;
		} else if (!isLogin(ctx)) {
			Toast.makeText(ctx, "未登录.", Toast.LENGTH_SHORT).show();
			ret = YWReturnCode.YW_COM_PLATFORM_ERROR_NOT_LOGIN;
		} else {
			if (financeListener != null) {
				YWCallBackListener.mOnPayProcessListener = financeListener;
			}

			if (TextUtils.isEmpty(orderId) || ctx == null) {
				ret = YWReturnCode.YW_COM_PLATFORM_ERROR_PARAM;
			} else {
				String serve = TextUtils.isEmpty(serverId) ? "1" : serverId;
				YWBaseInfo.setIsPayCallback(false);

				YWTransferInfo info = new YWTransferInfo(
						9001);
				info.addElement("cooOrderSerial", orderId);
				info.addElement("payExchangeRato", exchange_rato);
				info.addElement("payGameCoinName", gamebi_name);
				info.addElement("payMoneyCount", amount);
				info.addElement("payDescription", desc);
				info.addElement("payServerId", serve);

				info.addElement("custom_1", custom_1);
				info.addElement("custom_2", custom_2);
				info.addElement("custom_3", custom_3);
				YWBaseInfo.gPayAppId = YWBaseInfo.gAppId;

				YWChangeCenterView.toShowView(ctx, -1,
						9002, info);
			}
		}
		return ret;
	}

	/**
	 * Opens user-center view 700 after the network and login checks; no listener is involved.
	 */
	public int toEditUserInfo(Context ctx) {
		int ret = YWReturnCode.YW_COM_PLATFORM_SUCCESS;

		if (!CommonFunctionUtils.checkNetWork(ctx)) {
			ret = YWReturnCode.YW_COM_PLATFORM_ERROR_NETWORK_FAIL;
		} else if (!isLogin(ctx)) {
			Toast.makeText(ctx, "未登录.", Toast.LENGTH_SHORT).show();
			ret = YWReturnCode.YW_COM_PLATFORM_ERROR_NOT_LOGIN;
		} else {
			YWChangeCenterView.toShowView(ctx, -1,
					700, null);
		}

		return ret;
	}

	/**
	 * 用户中心 编辑用户
	 * 
	 * @param ctx
	 * @return
	 */
	public int editUser(Context ctx, YWCallBackListener.OnEditUserProcessListener listener) {
		int ret = YWReturnCode.YW_COM_PLATFORM_SUCCESS;

		if (!CommonFunctionUtils.checkNetWork(ctx)) {
			return YWReturnCode.YW_COM_PLATFORM_ERROR_NETWORK_FAIL;
		} else if (!isLogin(ctx)) {
			Toast.makeText(ctx, "未登录.", Toast.LENGTH_SHORT).show();
			return YWReturnCode.YW_COM_PLATFORM_ERROR_NOT_LOGIN;
		}

		// Unlike the other setters, this stores the listener even when it is null.
		YWCallBackListener.mOnEditUserProcessListener = listener;

		YWChangeCenterView.toShowView(ctx, -1,
				711, null);
		return ret;
	}

	/**
	 * Turns auto-login off, deletes the saved record of the current user and clears the session,
	 * then restarts the app. context must be an Activity, or the cast throws ClassCastException.
	 */
	public void logoutInUserCenter(Context context,
			YWCallBackListener.OnCallbackListener listener) {
		ImageUtils.setSharePreferences(context, "zalbenia_is_auto_login", false);

		if (listener != null) {
			YWCallBackListener.mLogoutListener = listener;
		}
		// The uid is read before clearSession, because once gUserInfo is null getUid returns 0 and
		// no record would be deleted.
		long uid = getUid();
		if (uid > 0) {
			deleteUserInfo(context, uid);
		}
		clearSession();
		CommonFunctionUtils.restartApp((Activity) context);
	}

	/**
	 * sdk登出,提供给游戏开发者调用,会清除当前session
	 * 
	 * @param nFlag
	 *            YWPlatform.LOGOUT_TO_RESET_AUTO_LOGIN_CONFIG
	 *            注销并关闭自动登录; YWPlatform.LOGOUT_TO_NON_RESET_AUTO_LOGIN_CONFIG
	 *            注销但不修改自动登录设置
	 */
	public void logoutForDeveloper(int nFlag, Context ctx) {
		if (YWPlatform.LOGOUT_TO_RESET_AUTO_LOGIN_CONFIG == nFlag) {
			ImageUtils.setSharePreferences(ctx, "zalbenia_is_auto_login", false);
		}
		long uid = getUid();
		Log.i("logoutForDeveloper ", uid + "");
		if (uid > 0) {
			deleteUserInfo(ctx, uid);
		}
		clearSession();

	}

	/**
	 * @param ctx
	 * @param listener
	 */
	public void switchAccount(Context ctx, YWCallBackListener.OnSwitchAccountListener listener) {
		if (CommonFunctionUtils.checkNetWork(ctx)) {
			if (listener != null) {
				YWCallBackListener.mOnSwitchAccountListener = listener;
			}
			// Clears the game's login listener so that the login started below reports only to
			// this method's own listener.
			YWCallBackListener.mOnLoginProcessListener = null;
			boolean autoLogin = isAutoLogin(ctx);
			ImageUtils.setSharePreferences(ctx, "zalbenia_is_auto_login", false);

			// The restart path sends -102 and restarts, which needs ctx to be an Activity. The
			// other path sends -103, and later sends the login result code to the same listener.
			if (isRestartSwitchAccount()) {
				if (YWCallBackListener.mOnSwitchAccountListener != null) {
					YWCallBackListener
							.mOnSwitchAccountListener
							.sendEmptyMessage(
									YWReturnCode.YW_COM_PLATFORM_ERROR_USER_RESTART);
				}
				CommonFunctionUtils.restartApp((Activity) ctx);
			} else {
				if (YWCallBackListener.mOnSwitchAccountListener != null) {
					YWCallBackListener
							.mOnSwitchAccountListener
							.sendEmptyMessage(
									YWReturnCode.YW_COM_PLATFORM_ERROR_USER_SWITCH_ACCOUNT);
				}
				login(ctx, new YWCallBackListener.OnLoginProcessListener() {

					@Override
					public void finishLoginProcess(int resultCode) {
						if (YWCallBackListener.mOnSwitchAccountListener != null) {
							YWCallBackListener
									.mOnSwitchAccountListener
									.sendEmptyMessage(resultCode);
						}

					}
				});
			}

			ImageUtils.setSharePreferences(ctx, "zalbenia_is_auto_login", autoLogin);
		}
	}

	public boolean isRestartSwitchAccount() {
		return YWBaseInfo.gIsRestartWhenSwitchAccount;
	}

	public void setRestartSwitchAccount(boolean restart) {
		YWBaseInfo.gIsRestartWhenSwitchAccount = restart;
	}

	public boolean isLogin(Context context) {
		return YWBaseInfo.gUserInfo != null
				&& !TextUtils.isEmpty(YWBaseInfo.gUserInfo.getSessionId());
	}

	/**
	 * Maps the YWPlatform constants to ActivityInfo values: 0 gives portrait, 1 landscape, and 2
	 * or any unknown value such as 5 gives sensor.
	 */
	public void setScreenOrientation(int orientation) {

		int output = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		switch (orientation) {
		case YWPlatform.SCREEN_ORIENTATION_AUTO:
			output = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
			break;
		case YWPlatform.SCREEN_ORIENTATION_LANDSCAPE:
			output = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			break;
		case YWPlatform.SCREEN_ORIENTATION_PORTRAIT:
			output = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			break;
		default:
			output = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
			break;
		}
		YWBaseInfo.screenOrientation = output;

	}

	public String getSessionId() {
		return YWBaseInfo.gUserInfo == null ? null : YWBaseInfo
				.gUserInfo.getSessionId();
	}

	public long getUid() {
		return YWBaseInfo.gUserInfo == null ? 0 : YWBaseInfo.gUserInfo
				.getUid();
	}

	/**
	 * Gives "1" when there is no user. YWPlatform.ywGetUidEditCount parses this with
	 * Integer.parseInt, so any other value must be a decimal integer string.
	 */
	public String getUidEditCount() {
		return YWBaseInfo.gUserInfo == null ? "1" : YWBaseInfo
				.gUserInfo.getUp_username();
	}

	public String getUserName() {
		return YWBaseInfo.gUserInfo == null ? null : YWBaseInfo
				.gUserInfo.getUserName();
	}

	/**
	 * A fixed string that inital logs.
	 */
	public String getSDKVersion() {
		return "demo_V1.1";
	}

	public void setDebugMode(Context context) {
		if (CommonFunctionUtils.isEmulator(context)) {
			Log.setDebugMode();
		}
	}

	public void setOnSessionInvalidListener(
			YWCallBackListener.OnSessionInvalidListener sessionInvalidListener) {
		// Null is ignored and the previous listener stays, as in setOnExitPlatform.
		if (sessionInvalidListener != null) {
			YWCallBackListener.mSessionInvalidListener = sessionInvalidListener;
		}
	}

	public void setOnExitPlatform(YWCallBackListener.OnExitPlatformListener exitPlatformListener) {
		if (exitPlatformListener != null) {
			YWCallBackListener.mExitPlatformListener = exitPlatformListener;
		}
	}

	/**
	 * Ends the session as isLogin sees it; saved login records in the database are not touched.
	 */
	public void clearSession() {
		YWBaseInfo.gUserInfo = null;
	}

	public int deleteUserInfo(Context context, long uid) {
		YWLoginDBHelper userDBHelper = new YWLoginDBHelper(context);
		int count = userDBHelper.delete(uid);
		return count;
	}

	public ArrayList<YWLoginInfo> getHistoryLoginInfo(Context ctx) {
		YWLoginDBHelper userDBHelper = new YWLoginDBHelper(ctx);
		return userDBHelper.query();
	}

	/**
	 * Inserts or updates the saved record for uid. query(uid) <= 0 counts as no record, and then a
	 * new record is inserted, which succeeds unless the id is -1. Otherwise the record is updated,
	 * which succeeds when the result is above 0. The current time is stored either way.
	 */
	public boolean addUserInfo(Context context, String account, long uid,
			String pwd) {
		YWLoginDBHelper userDBHelper = new YWLoginDBHelper(context);
		boolean isSuccess = false;
		long uidTemp = userDBHelper.query(uid);
		long time = System.currentTimeMillis();
		YWLoginInfo info = new YWLoginInfo();
		info.setName(account);
		info.setUid(uid);
		info.setPwd(pwd);
		info.setTime(time);

		if (uidTemp <= 0) {
			long id = userDBHelper.insert(info);
			if (id != -1) {
				isSuccess = true;
			}
		} else {
			long id = userDBHelper.updateUser(uid, time, pwd, account);
			if (id > 0) {
				isSuccess = true;
			}
		}
		return isSuccess;
	}
	
	/**
	 * Looks only at the static app id, app key and context set by inital, not at the app-init
	 * preference that isAppInit reads.
	 */
	public boolean isInit(){
		String appId = YWBaseInfo.gAppId;
		String appKey = YWBaseInfo.gAppKey;
		Context context = YWBaseInfo.gContext;
		boolean isInit = true;
		
		if(CommonFunctionUtils.isBlank(appId) || CommonFunctionUtils.isBlank(appKey)
				|| context == null){
			isInit = false;
		}
		return isInit;
	}
	

}
