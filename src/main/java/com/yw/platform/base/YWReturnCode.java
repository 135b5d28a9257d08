/*
 * Integer result codes that the SDK returns from its calls or sends to listeners. Zero means
 * success and most failures are negative; the last constant is the only positive one.
 */
package com.yw.platform.base;

/**SDK返回码
 */
public final class YWReturnCode {
	public static final int YW_COM_PLATFORM_SUCCESS=0;
	public static final int YW_COM_PLATFORM_ERROR_CANCELL=-1;
	public static final int YW_COM_PLATFORM_ERROR_UNKNOWN=-2;
	/**
	 * Returned by pay, payAllGame, toEditUserInfo and editUser when
	 * CommonFunctionUtils.checkNetWork fails; that check runs before the login check.
	 */
	public static final int YW_COM_PLATFORM_ERROR_NETWORK_FAIL=-3;
	public static final int YW_COM_PLATFORM_ERROR_PARAM=-4;
	/**
	 * Sent by YWControlCenter.login to the login listener when the app-init preference is not set.
	 */
	public static final int YW_COM_PLATFORM_ERROR_APP_KEY_INVALID = -5;
	public static final int YW_COM_PLATFORM_ERROR_LOGIN_FAIL=-100;
	public static final int YW_COM_PLATFORM_ERROR_INIT_FAIL=-101;
	/**
	 * Sent to the switch-account listener just before the app is restarted.
	 */
	public static final int YW_COM_PLATFORM_ERROR_USER_RESTART=-102;
	
	/**
	 * Sent to the switch-account listener before the login flow starts again without a restart.
	 */
	public static final int YW_COM_PLATFORM_ERROR_USER_SWITCH_ACCOUNT=-103;
	public static final int YW_COM_PLATFORM_ERROR_PAY_FAIL=-104;
	public static final int YW_COM_PLATFORM_ERROR_PAY_REQUEST_SUBMITTED=-105;
	/**
	 * Returned by the payment and user-center entry points when there is no session; a toast is
	 * shown first.
	 */
	public static final int YW_COM_PLATFORM_ERROR_NOT_LOGIN=-106;
	/**登录用户名或者密码错误*/
	public static final int YW_USERNAME_OR_PASSWORD_ERROR = -9;
	/**获取注册码错误*/
	public static final int YW_COM_GET_REG_CODE_ERROR = -8;
	//user
	/**用户验证相关错误返回码*/
	public static final int YW_USER_AUTHENTICATIO = -200;
	public static final int SZF_PAY_REQUEST_SUBMITTED = 200;
}
