/*
 * Calls the user-centre account endpoints: profile lookup, password, username and identity
 * changes, security questions, email and phone binding, and password-recovery checks. Every
 * request method fills a RequestParams, posts it with the shared HttpService to its own fixed
 * endpoint, prints the raw and the parsed reply, and returns the parsed JSON. The parsed type is
 * YWReturnInfo, or YWUserInfo for getUserInfo. Network and parse exceptions are passed up to the
 * caller. The two handler methods turn a reply into a Message with what 0, 200 or -100. On
 * success, handlerEditUserInfoReturn also rewrites the global YWBaseInfo.gUserInfo, the saved
 * account record and the auto-login preference.
 */
package com.yw.platform.control;

import android.content.Context;
import android.os.Message;

import com.zalbenia.mobile.net.RequestParams;
import com.zalbenia.mobile.service.HttpService;
import com.zalbenia.mobile.utilss.json.JsonUtility;
import com.zalbenia.mobile.utilss.reflection.ReflectionUtils;
import com.yw.platform.base.model.YWBaseInfo;
import com.yw.platform.model.YWBaseUserInfo;
import com.yw.platform.model.YWReturnInfo;
import com.yw.platform.model.YWUserInfo;
import com.yw.platform.utils.ImageUtils;
import com.yw.platform.view.YWEditUserInfoView;

/**
 * 用户中心接口
 * 
 */
public class YWUnseInfoControl extends YWBaseControl {
	private static final String TAG = "YWUnseInfoControl";

	/**
	 * Despite its name, this endpoint is what getUserInfo posts to in order to fetch a member's
	 * profile.
	 */
	private static final String LOGIN_URL = "http://mobile.gamecenter.example/?m=AppMember&action=index";
	private static final String EDIT_USER_PWD = "http://mobile.gamecenter.example/?m=AppMember&action=setpassword";
	private static final String EDIT_USER = "http://mobile.gamecenter.example/?m=AppMember&action=up_username";
	private static final String SET_USER_AUTHENTICATIO = "http://mobile.gamecenter.example/?m=AppMember&action=up_sfz";
	
	private static final String SET_PWD_PROTEC = "http://mobile.gamecenter.example/?m=AppMember&action=set_pwd_qust";//设置密保问题
	private static final String EDIT_PWD_PROTEC = "http://mobile.gamecenter.example/?m=AppMember&action=up_pwd_qust";//修改密保问题
	
	private static final String EDIT_EMAIL = "http://mobile.gamecenter.example/?m=AppMember&action=up_member_email";//重置邮箱
	private static final String PHONE_BINGD = "http://mobile.gamecenter.example/?m=AppMember&action=mobile_bind";//手机绑定

	private static final String PHONE_RELIEVE= "http://mobile.gamecenter.example/?m=AppMember&action=dounbind";//手机解绑

	private static final String EMAIL_GET_PWD= "http://mobile.gamecenter.example/?m=AppMember&action=check_user&type=check_email";//邮箱找回密码
	private static final String EMAIL_BINGDING= "http://mobile.gamecenter.example/?m=AppMember&action=member_email";//绑定邮箱
	
	private static final String CHECK_FIND_PWD_PHONE_CODE= "http://mobile.gamecenter.example/?m=AppMember&action=check_user&type=check_mcode";//找回密码验证验证码
	private static final String CHECK_USER_IS_BIND_PHONE= "http://mobile.gamecenter.example/?m=AppMember&action=check_user&type=check_mobile";//检查是否有绑定手机了
	
	private static YWUnseInfoControl instance;

	/**
	 * Static, and overwritten by each getInstance call. handleAfterEditUserSuccess therefore
	 * writes through the Context passed most recently.
	 */
	private static Context mContext;

	private HttpService mHttpService = new HttpService();
	private String uid;

	public static YWUnseInfoControl getInstance(Context context) {
		mContext = context;
		if (instance == null) {
			instance = new YWUnseInfoControl();
		}

		return instance;
	}
	

	/**
	 * 检查用户名和手机号是否符合绑定
	 * @param userName
	 * @param phone
	 * @return
	 * @throws Exception
	 */
	public YWReturnInfo checkUserisBindPhone(String userName, String phone)
			throws Exception {
		// Only forwards the name and phone pair. Whether they qualify is carried in the reply's
		// status, which this method does not read.
		RequestParams params = new RequestParams();
		params.put("username", userName);
		params.put("mobile", phone);
		String result = mHttpService.httpPost(CHECK_USER_IS_BIND_PHONE, params);
		System.out.println(TAG + ":" + result);
		YWReturnInfo ret = (YWReturnInfo) JsonUtility.createStrongObjectFromJSON(
				ReflectionUtils.discoverType(YWReturnInfo.class), result);
		System.out.println(TAG + ":" + ret);

		return ret;
	}
	
	/**
	 * 根据手机获取密码
	 * @param name
	 * @param phone
	 * @param authcode
	 * @return
	 * @throws Exception
	 */
	public YWReturnInfo toGetPwdByPhoneView(String name, String phone, String authcode)
			throws Exception {
		// Sends the verification code together with the username and phone, so the server can
		// check all three against each other in one request.
		RequestParams params = new RequestParams();
			params.put("username", name);
			params.put("mobile", phone);
			params.put("code", authcode);
			
		String result = mHttpService.httpPost(CHECK_FIND_PWD_PHONE_CODE, params);
		System.out.println(TAG + ":" + result);
		YWReturnInfo ret = (YWReturnInfo) JsonUtility.createStrongObjectFromJSON(
				ReflectionUtils.discoverType(YWReturnInfo.class), result);
		System.out.println(TAG + ":" + ret);

		return ret;
	}
	
	/**
	 * 绑定邮箱
	 * @param uid
	 * @param email
	 * @return
	 * @throws Exception
	 */
	public YWReturnInfo emailBingding(String uid,String email)throws Exception
	{
		RequestParams params = new RequestParams();
		// This endpoint takes the account id under "uid", while the phone endpoints below take it
		// under "member_id". The key names are fixed per endpoint and must match the server.
		params.put("uid", uid);
		params.put("email", email);
		String result = mHttpService.httpPost(EMAIL_BINGDING, params);
		System.out.println(TAG + ":" +result);
		YWReturnInfo ret = (YWReturnInfo) JsonUtility.createStrongObjectFromJSON(
				ReflectionUtils.discoverType(YWReturnInfo.class), result);
		System.out.println(TAG + ":" + ret);

		return ret;
	}
	
	/**
	 * 手机绑定
	 * @param uid
	 * @param phone
	 * @param code
	 * @return
	 * @throws Exception
	 */
	public YWReturnInfo phoneBing(String uid,String phone,String code)throws Exception
	{
		RequestParams params = new RequestParams();
		// The phone binding endpoint expects the account id under "member_id".
		params.put("member_id", uid);
		params.put("mobile", phone);
		params.put("code", code);
		String result = mHttpService.httpPost(PHONE_BINGD, params);
		System.out.println(TAG + ":" +result);
		YWReturnInfo ret = (YWReturnInfo) JsonUtility.createStrongObjectFromJSON(
				ReflectionUtils.discoverType(YWReturnInfo.class), result);
		System.out.println(TAG + ":" + ret);

		return ret;
	}
	
	/**
	 * 手机解绑
	 * @param uid
	 * @param phone
	 * @param code
	 * @param pwd
	 * @return
	 * @throws Exception
	 */
	public YWReturnInfo phoneRelieve(String uid,String phone,String code,String pwd)throws Exception
	{
		RequestParams params = new RequestParams();
		params.put("member_id", uid);
		params.put("mobile", phone);
		params.put("code", code);
		// Unbinding additionally sends the account password, on top of the phone number and the
		// code that binding needs.
		params.put("password", pwd);
		String result = mHttpService.httpPost(PHONE_RELIEVE, params);
		System.out.println(TAG + ":" +result);
		YWReturnInfo ret = (YWReturnInfo) JsonUtility.createStrongObjectFromJSON(
				ReflectionUtils.discoverType(YWReturnInfo.class), result);
		System.out.println(TAG + ":" + ret);

		return ret;
	}
	
	
	
	/**
	 * 邮箱重置密码查询
	 * @param account
	 * @param email
	 * @return
	 * @throws Exception
	 */
	public YWReturnInfo emailGetPwd(String account,String email)throws Exception
	{
		RequestParams params = new RequestParams();
		// Keyed by username and email, with no uid, because the user may not be logged in while
		// recovering a password.
		params.put("username", account);
		params.put("email", email);
		String result = mHttpService.httpPost(EMAIL_GET_PWD, params);
		System.out.println(TAG + ":" +result);
		YWReturnInfo ret = (YWReturnInfo) JsonUtility.createStrongObjectFromJSON(
				ReflectionUtils.discoverType(YWReturnInfo.class), result);
		System.out.println(TAG + ":" + ret);

		return ret;
	}
	
	/**
	 * 修改邮箱
	 * @param uid
	 * @param email
	 * @param answer
	 * @return
	 * @throws Exception
	 */
	public YWReturnInfo emailEdit(String uid, String email,String answer)throws Exception
	{
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("email", email);
		// The question id is taken from the static YWEditUserInfoView.PWD_QUE_ITEM at call time
		// and turned into text by +"". That field must already hold the question that the answer
		// belongs to.
		params.put("question_id",YWEditUserInfoView.PWD_QUE_ITEM+"");
		params.put("answ",answer);
		String result = mHttpService.httpPost(EDIT_EMAIL, params);
		System.out.println(TAG + ":" +result);
		YWReturnInfo ret = (YWReturnInfo) JsonUtility.createStrongObjectFromJSON(
				ReflectionUtils.discoverType(YWReturnInfo.class), result);
		System.out.println(TAG + ":" + ret);

		return ret;
	}
	
	/**
	 * 编辑密保
	 * @return
	 * @throws Exception
	 */
	public YWReturnInfo editPwdProtec(String oldAnswer,String uid, String pwdQue, String pwdAnswer)throws Exception
	{
		// The old answer comes first in the parameter list, before uid.
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		// The old question id again comes from the static PWD_QUE_ITEM, while the new one comes
		// from the pwdQue argument. Example: PWD_QUE_ITEM 2 and pwdQue "5" send oldq_id=2 and
		// newq_id=5.
		params.put("oldq_id",YWEditUserInfoView.PWD_QUE_ITEM+"");
		params.put("answ",oldAnswer);
		params.put("newq_id",pwdQue);
		params.put("new_answ",pwdAnswer);
		String result = mHttpService.httpPost(EDIT_PWD_PROTEC, params);
		System.out.println(TAG + ":" +result);
		YWReturnInfo ret = (YWReturnInfo) JsonUtility.createStrongObjectFromJSON(
				ReflectionUtils.discoverType(YWReturnInfo.class), result);
		System.out.println(TAG + ":" + ret);

		return ret;
	}
	
	/**
	 * 添加密保问题
	 * @param uid
	 * @param pwdQue
	 * @param pwdAnswer
	 * @return
	 * @throws Exception
	 */
	public YWReturnInfo setPwdProtec(String uid, String pwdQue, String pwdAnswer)throws Exception
	{
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		// The question id is sent exactly as the caller passes it.
		params.put("question_id", pwdQue);
		params.put("answ", pwdAnswer);
		String result = mHttpService.httpPost(SET_PWD_PROTEC, params);
		System.out.println(TAG + ":" +result);
		YWReturnInfo ret = (YWReturnInfo) JsonUtility.createStrongObjectFromJSON(
				ReflectionUtils.discoverType(YWReturnInfo.class), result);
		System.out.println(TAG + ":" + ret);

		return ret;
	}
	

	/**
	 * 获取用户信息
	 * 
	 * @param uid
	 * @return
	 */
	public YWUserInfo getUserInfo(String uid) throws Exception {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		String result = mHttpService.httpPost(LOGIN_URL, params);
		System.out.println(TAG+":"+result);
		// Parsed into YWUserInfo instead of YWReturnInfo, so callers get the profile fields
		// directly.
		YWUserInfo ret = (YWUserInfo) JsonUtility.createStrongObjectFromJSON(
				ReflectionUtils.discoverType(YWUserInfo.class), result);
		System.out.println(TAG+":"+ret);

		return ret;
	}
	
	/**
	 * 设置用户身份验证
	 * 
	 * @return
	 * @throws Exception
	 */
	public YWReturnInfo setUserAuthenticatio(String uid,String trueName,String idCard, String sexItem) throws Exception {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("realname", trueName);
		// The identity card number travels under the key "sfznum", and the sex choice under
		// "gender".
		params.put("sfznum", idCard);
		params.put("gender", sexItem);
		String result = mHttpService.httpPost(SET_USER_AUTHENTICATIO, params);
		System.out.println(TAG+":"+result);
		YWReturnInfo ret = (YWReturnInfo) JsonUtility.createStrongObjectFromJSON(
				ReflectionUtils.discoverType(YWReturnInfo.class), result);
		System.out.println(TAG+":"+ret);
		
		return ret;
	}

	/**
	 * 修改用户密码
	 * 
	 * @param uid
	 * @param oldPwd
	 * @param newPwd
	 * @return
	 */
	public YWReturnInfo editUserPwd(String uid, String oldPwd, String newPwd) throws Exception {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("oldpwd", oldPwd);
		params.put("newpwd", newPwd);
		String result = mHttpService.httpPost(EDIT_USER_PWD, params);
		System.out.println(TAG+":"+result);
		YWReturnInfo ret = (YWReturnInfo) JsonUtility.createStrongObjectFromJSON(
				ReflectionUtils.discoverType(YWReturnInfo.class), result);
		System.out.println(TAG+":"+ret);
		return ret;
	}

	/**
	 * 编辑用户
	 * 
	 * @param uid
	 * @param newUsername
	 * @param newPwd
	 * @return
	 */
	public YWReturnInfo editUser(String uid, String newUsername, String newPwd) throws Exception {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("username", newUsername);
		// The new password is sent under "pwd", unlike editUserPwd, which uses "oldpwd" and
		// "newpwd".
		params.put("pwd", newPwd);
		String result = mHttpService.httpPost(EDIT_USER, params);
		System.out.println(TAG+":"+result);
		YWReturnInfo ret = (YWReturnInfo) JsonUtility.createStrongObjectFromJSON(
				ReflectionUtils.discoverType(YWReturnInfo.class), result);
		System.out.println(TAG+":"+ret);
		return ret;
	}

	



	/**
	 * 处理用户信息接口返回信息
	 * 
	 * @param info
	 * @param desc
	 * @return
	 */
	public Message handlerUserInfoReturn(YWReturnInfo info, String desc) {
		Message msg = new Message();
		// Defaults to -100, which also covers any status other than 1 or 200. Example: a status of
		// 3 gives what -100 with obj set to info.getMsg(). A null info gives what -100 with obj
		// set to desc.
		msg.what = -100;
		if (info==null) {
			msg.obj = desc;
		} else {
			if (info.getStatus() ==1) {
				msg.what = 0;
			} 
			// Two separate checks rather than an if/else. Because a status cannot be both 1 and
			// 200, the order between them does not change the result.
			if (info.getStatus() == 200) {
				msg.what = 200;
			}
			msg.obj = info.getMsg();
		}
		return msg;
	}

	/**
	 * 处理用户信息修改返回信息
	 * 
	 * @param info
	 * @param newUsername
	 * @param newPwd
	 * @param desc
	 * @return
	 */
	public Message handlerEditUserInfoReturn(YWReturnInfo info,
			String newUsername, String newPwd, String desc) {
		Message msg = new Message();
		// Uses the same mapping as handlerUserInfoReturn, plus a local update on status 1.
		msg.what = -100;
		if (info == null) {
			msg.obj = desc;
		} else {

			if (info.getStatus()==1) {
				msg.what = 0;
				// Reads uid and session id from the current YWBaseInfo.gUserInfo before that
				// object is replaced. It must be non-null whenever the status is 1, or this line
				// throws NullPointerException.
				handleAfterEditUserSuccess(YWBaseInfo.gUserInfo.getUid(), newUsername, newPwd, YWBaseInfo.gUserInfo.getSessionId());
			}
			if (info.getStatus()==200) {
				msg.what = 200;
			}
			msg.obj = info.getMsg();
		}
		return msg;
	}

	/**
	 * 编辑成功后更新本地用户信息
	 */
	private void handleAfterEditUserSuccess(long uid, String newUsername, String newPwd,
			String sessionId) {
		// 更新用户
		YWBaseUserInfo userInfo = new YWBaseUserInfo(uid, newUsername, sessionId, "1");
		YWBaseInfo.gUserInfo = userInfo;
		
		// Passes the new name, the uid and the new password to the account store, using the
		// Context from the latest getInstance call.
		YWControlCenter.getInstance().addUserInfo(mContext, newUsername, uid, newPwd);
		
		// Turns auto-login on, so that later starts can use the account record just updated.
		ImageUtils.setSharePreferences(mContext, "zalbenia_is_auto_login", true);

	}

}
