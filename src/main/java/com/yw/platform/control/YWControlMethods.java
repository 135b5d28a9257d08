/*
 * Gives two ways into login: open ControlCenterActivity with view code 10 under the intent_view
 * extra, or log in silently through YWLoginControl.autoLogin with or without a listener.
 * YWControlCenter's login picks between them.
 */
package com.yw.platform.control;

import android.content.Context;
import android.content.Intent;

import com.yw.platform.ControlCenterActivity;
import com.yw.platform.YWCallBackListener;

/**
 * 控制方法类
 * 
 */
public class YWControlMethods {
	/**启动登陆界面
	 * @param context
	 */
	public static void startLoginActivity(Context context) {
		Intent intent = new Intent(context, ControlCenterActivity.class);
		intent.putExtra("intent_view", 10);
		context.startActivity(intent);
	}
	
	/**启动登陆方法(不启动登陆界面)
	 * @param context
	 * @param username
	 * @param pwd
	 */
	public static void startLoginWithNoActivity(Context context,String username, String pwd) {
		// Used by YWControlCenter.login for a saved account; no listener is passed here, so
		// results depend on the one already registered.
		YWLoginControl.getInstance(context).autoLogin(username,pwd);
	}


	/**启动登陆方法(不启动登陆界面)
	 * @param context
	 * @param username
	 * @param pwd
	 */
	public static void startLoginWithNoActivity(Context context,String username, String pwd,YWCallBackListener.OnLoginProcessListener listener) {
		// Used by the explicit-credentials login, which passes the caller's listener through.
		YWLoginControl.getInstance(context).autoLogin(username,pwd,listener);
	}
	
	

}
