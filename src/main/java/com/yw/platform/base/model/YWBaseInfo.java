/*
 * Process-wide static settings and session state shared across the SDK. YWLoginControl.signIn
 * writes gUserInfo when a sign-in succeeds, and the views read it for the current uid and name.
 */
package com.yw.platform.base.model;

import android.content.Context;
import android.content.pm.ActivityInfo;

import com.yw.platform.model.YWBaseUserInfo;

/**
 * SDK全局信息
 */
public class YWBaseInfo {
	public static String gAppId;
	public static String gAppKey;
	public static String gPayAppId;
	public static Context gContext;
	/**
	 * Null until a sign-in succeeds, so views that read it directly need a signed-in user.
	 */
	public static YWBaseUserInfo gUserInfo;
	public static boolean gIsPayForAllGame = false;
	public static boolean gIsRestartWhenSwitchAccount = false;
	public static int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

	/**
	 * Both callback flags start true and change only through their setters.
	 */
	private static boolean isPayCallback = true;
	private static boolean isExitCallback = true;

	public static boolean isPayCallback() {
		return isPayCallback;
	}

	public static void setIsPayCallback(boolean payCallback) {
		isPayCallback = payCallback;
	}

	public static boolean isExitCallback() {
		return isExitCallback;
	}

	public static void setIsExitCallback(boolean exitCallback) {
		isExitCallback = exitCallback;
	}
}
