package com.yw.platform;

import android.content.Context;

import com.yw.platform.base.model.YWAppInfo;
import com.yw.platform.control.YWControlCenter;
import com.yw.platform.control.YWLoginControl;

import java.util.ArrayList;

public class YWPlatform {
	public static int LOGOUT_TO_RESET_AUTO_LOGIN_CONFIG = 3 ; // 注销时同时关闭自动登录
	public static int LOGOUT_TO_NON_RESET_AUTO_LOGIN_CONFIG = 4 ;// 注销时不修改自动登录设置
	
	public static final int SCREEN_ORIENTATION_PORTRAIT	= 0x00000000 ;//竖屏
	public static final int SCREEN_ORIENTATION_LANDSCAPE	= 0x00000001 ;//横屏
	public static final int SCREEN_ORIENTATION_AUTO		= 0x00000002 ;//自适应屏幕输出
	
	private static YWPlatform commplatform = null; 
	private YWPlatform(){
		
	}
	/**获取YWPlatform对象
	 * @return
	 */
	public static YWPlatform getInstance(){
		if(commplatform==null){
			commplatform = new YWPlatform();
		}
		return commplatform;
	}
	public ArrayList<String> getCookie(Context context){
		ArrayList<String> cookie = null;;
		try {
			cookie = YWLoginControl.getInstance(context).getCookie();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cookie;
	}
	/** 初始化,在进入游戏之前调用
	 * @param appinfo App信息对象
	 * @param listener 初始化完成回调
	 */
	public void ywInital(YWAppInfo appinfo,YWCallBackListener.OnInitCompleteListener listener){
		YWControlCenter.getInstance().inital(appinfo, listener);
	}
	/**
	 * @param ctx
	 * @param userName
	 * @param passWord
	 * @param email
	 * @param listener  注册结果回调
	 * @throws Exception
	 */
	public void ywUserReg(Context ctx,String userName, String passWord,String email,final YWCallBackListener.OnRegProcessListener listener) throws Exception{
		YWLoginControl.getInstance(ctx).ywUserReg(userName, passWord,email,listener);
	}
	
	public void quickReg(Context ctx,final YWCallBackListener.OnQuickRegProcessListener listener) throws Exception{
		YWLoginControl.getInstance(ctx).quickReg(listener);
	}
	
	public void logoutSession(Context ctx,final YWCallBackListener.OnLogoutSessionListener listener){
		YWLoginControl.getInstance(ctx).logoutSession(listener);
	}
	
	public void checkLoginStatus(Context ctx,final YWCallBackListener.OnLoginStatusListener listener){
		YWLoginControl.getInstance(ctx).checkLoginStatus(listener);
	}
	
	/** 设置屏幕方向
	 * @parms int 屏幕方向，参考本类常量字段
	 */
	public void ywSetScreenOrientation(int orientation){
		YWControlCenter.getInstance().setScreenOrientation(orientation);
	}
	/**验证是否登陆.
	 * @param context 应用所在环境的Context
	 * @return true是登陆状态； false是非登录状态
	 */
	public boolean isLogined(Context context){
		return YWControlCenter.getInstance().isLogin(context);
	}
	/**
	 * 支付元宝,需要登陆，否则返回-106
	 * @param ctx 应用Context
	 * @param exchange_rato 兑换比率
	 * @param gamebi_name 游戏币名称（元宝、钻石等）
	 * @param orderId 订单流水号,由用户（开发商）线下分配，
	 * @param amount 消费的真实金额
	 * @param desc 描述
	 * @param serverId 游服ID
	 * @param financeListener 支付回调
	 * @return 0:成功执行了该方法
	 *         -3:网络错误
	 *         -4:参数错误
	 *         -106:未登录
	 */
	public int ywPayForCoin(Context ctx,int exchange_rato,String gamebi_name,String orderId,int amount,String desc,String serverId,String custom_1,String custom_2,String custom_3,final YWCallBackListener.OnPayProcessListener financeListener) {
		return YWControlCenter.getInstance().pay(ctx,exchange_rato,gamebi_name,orderId,amount,desc,serverId,custom_1,custom_2,custom_3,financeListener);
	}
	/**打开用户中心的编辑资料界面，无需提供回调
	 * @param ctx
	 * @return
	 */
	public int ywEditUserInfo(Context ctx){
		return YWControlCenter.getInstance().toEditUserInfo(ctx);
	}
	
	
	public int ywPayForAllGame(Context ctx,String appId,int exchange_rato,String gamebi_name,String orderId, int amount, String desc,String serverId,final YWCallBackListener.OnPayProcessListener financeListener){
		return YWControlCenter.getInstance().payAllGame(ctx,appId,exchange_rato,gamebi_name,orderId,amount,desc,serverId,financeListener);
	}
	/**
	 * 设置session过期/失效监听器
	 * @param listener
	 */
	public void setOnSessionInvalidListener(YWCallBackListener.OnSessionInvalidListener listener){
		YWControlCenter.getInstance().setOnSessionInvalidListener(listener);
	}
	
	public void ywSetOnExitPlatform(YWCallBackListener.OnExitPlatformListener listener){
		YWControlCenter.getInstance().setOnExitPlatform(listener);
	}
	
	/**登出
	 * @param flag LOGOUT_TO_RESET_AUTO_LOGIN_CONFIG 时同时关闭自动登录
	 * @param context
	 */
	public void ywLogout(int flag,Context context){
		YWControlCenter.getInstance().logoutForDeveloper(flag, context);
	}
	
	/**是否自动登陆
	 * @param context
	 * @return
	 */
	public boolean isAutoLogin(Context context){
		return YWControlCenter.getInstance().isAutoLogin(context);
	}
	
	/**设置自动登陆
	 * @param context
	 * @param autoLogin
	 */
	public void setAutoLogin(Context context,boolean autoLogin){
		YWControlCenter.getInstance().setAutoLogin(context, autoLogin);
	}
	/**登陆
	 * @param context 当前activity的对象，切记传activity对象；
	 * @param listener 回调，失败的返回码，参考YWReturnCode
	 */
	public void ywLogin(Context context,YWCallBackListener.OnLoginProcessListener listener){
		YWControlCenter.getInstance().login(context,listener);
	}
	
	/***
	 * 编辑用户信息
	 * 
	 * @param ctx
	 * @param listener 编辑用户监听
	 * @return
	 */
	public int ywEditUser(Context ctx,final YWCallBackListener.OnEditUserProcessListener listener){
		return YWControlCenter.getInstance().editUser(ctx,listener);
	}	
	/**登陆( 不启动登陆界面)
	 * @param context
	 * @param listener
	 */
	public void ywLogin(Context context,String username, String pwd,YWCallBackListener.OnLoginProcessListener listener){
		YWControlCenter.getInstance().login(context,username, pwd,listener);
	}
	
	/**切换账号
	 * @param context
	 */
	public void ywSwitchAccount(Context context,YWCallBackListener.OnSwitchAccountListener listener){
		YWControlCenter.getInstance().switchAccount(context,listener);
	}
	/**设置切换账号时重启程序
	 * @param isRestart true:切换账号时重启程序；false：切换账号时不重启程序，直接重新登录
	 */
	public void ywSetRestartWhenSwitchAccount(boolean isRestart){
		YWControlCenter.getInstance().setRestartSwitchAccount(isRestart);
	}
	/** 是否在切换账号时重启程序 
	 * @return
	 */
	public boolean isRestartWhenSwitchAccount(){
		return YWControlCenter.getInstance().isRestartSwitchAccount();
	}
	
	
	/**设置debug模式
	 * @param context
	 */
	public void ywSetDebugMode(Context context){
		YWControlCenter.getInstance().setDebugMode(context);
	}
	
	/**
	 * @return  返回uid
	 */
	public long ywGetUid(){
		return YWControlCenter.getInstance().getUid();
	}
	/**修改用户中心编辑用户的次数
	 * @return 
	 */
	public int ywGetUidEditCount(){
		
		return Integer.parseInt(YWControlCenter.getInstance().getUidEditCount());
	}
	/**
	 * @return 获取sessionId
	 */
	public String ywGetSessionId(){
		return YWControlCenter.getInstance().getSessionId();
	}
	/**在游戏中显示登陆使用的用户名，一般在暂停或者是设置界面中显示帐号；
	 * @param context 
	 * @return 登陆账号
	 */
	public String ywGetAccount(Context context){
		return YWControlCenter.getInstance().getUserName();
	}
	/**SDK版本号
	 * @return 版本号
	 */
	public String ywGetVersion(){
		return YWControlCenter.getInstance().getSDKVersion();
	}
}
