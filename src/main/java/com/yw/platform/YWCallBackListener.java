/*
 * A static holder for callback objects, plus the abstract listener types that carry platform
 * results. Most listener types extend YWCallBackBaseListener, on which ControlCenterActivity calls
 * sendEmptyMessage, and override handleMessage to unpack the Message. msg.what becomes the result
 * code, and for init completion msg.obj becomes the description. OnExitPlatformListener is a plain
 * interface, and OnLoginStatusListener and OnLogoutSessionListener do not extend the base class,
 * so their methods are called directly. The public static fields hold one listener per purpose for
 * the whole process, and ControlCenterActivity reads the pay and exit ones.
 */
package com.yw.platform;

import android.os.Handler;
import android.os.Message;

public class YWCallBackListener {

	/**
	 * 游戏切换账号页面的代理
	 */
	public static OnSwitchAccountListener mOnSwitchAccountListener;
	
	/**
	 * 会话失效情况下的代理
	 */
	public static OnSessionInvalidListener mSessionInvalidListener;
	
	/**
	 * 游戏在退出平台的代理
	 */
	public static OnExitPlatformListener mExitPlatformListener;
	
	/**
	 * 登陆处理的代理
	 */
	public static OnLoginProcessListener mOnLoginProcessListener;
	
	/**
	 * 修改用户信息监听器
	 */
	public static OnEditUserProcessListener mOnEditUserProcessListener;
	
	/**
	 * 支付监听器
	 */
	public static OnPayProcessListener mOnPayProcessListener;
	
	/**
	 * 注册成功监听器
	 */
	public static OnCallbackListener mRegisterListener;

	/**
	 * 注销成功监听器
	 */
	public static OnCallbackListener mLogoutListener;
	
	/**
	 * 修改密码成功监听器
	 */
	public static OnCallbackListener mChangePasswordListener;
	
	/**
	 * 初始化信息监听器
	 */
	public static OnInitCompleteListener mOnInitCompleteListener;
	
	/**
	 * 注销会话监听器
	 */
	public static OnLogoutSessionListener mOnlogoutSessionListener;
	
	/**
	 * handler
	 */
	public static Handler mHandler;

	/**
	 * 
	 * 接口监听对象
	 * <p>
	 * 定义切换账号回调接口
	 *
	 */
	public static abstract class OnSwitchAccountListener extends YWCallBackBaseListener {
		
		@Override
		public void handleMessage(Message msg) {
			// msg.what passes straight through; Game's listener checks -103, -102, 0 and -1.
			onSwitchAccount(msg.what);
		}

		public abstract void onSwitchAccount(int code);
	}
	
	public static abstract class OnInitCompleteListener extends YWCallBackBaseListener {

		@Override
		public void handleMessage(Message msg) {
			// String.valueOf turns a null msg.obj into the text "null", so the description is
			// never a null reference.
			onComplete(msg.what, String.valueOf(msg.obj));
		}
		
		public abstract void onComplete(int code, String description);
		
	}
	
	/**
	 * 
	 * <p>
	 * 修改用户信息处理类
	 *
	 */
	public static abstract class OnEditUserProcessListener extends YWCallBackBaseListener {
		
		/**
		 * 修改成功
		 */
		public static final int EDIT_SUCCESS = 0;
		
		@Override
		public void handleMessage(Message msg) {
			// EDIT_SUCCESS (0) is the success value for this code.
			finishEditProcess(msg.what);
		}
		
		public abstract void finishEditProcess(int responseCode);
	}
	
	
	/**
	 * 
	 * <p>
	 * 登陆处理类
	 *
	 */
	public static abstract class OnLoginProcessListener extends YWCallBackBaseListener {	
		
		@Override
		public void handleMessage(Message msg) {
			// MainActivity treats 0 here as a successful login.
			finishLoginProcess(msg.what);
		}

		public abstract void finishLoginProcess(int responseCode);

	}
	
    /**
     * 
     * <p>
     * 会话失效
     *
     */
    public static abstract class OnSessionInvalidListener extends YWCallBackBaseListener {
        
        @Override
        public void handleMessage(Message msg) {
            // The message's what and obj are ignored; any message means the session is invalid.
            onSessionInvalid();
        }

        public abstract void onSessionInvalid();
    }

	
	/**
	 * Not message-driven; ControlCenterActivity calls onExitPlatform directly, and only on the
	 * second exit pass.
	 */
	public interface OnExitPlatformListener{
		public void onExitPlatform();
	}
	
	/**
	 * 
	 * <p>
	 * 支付处理类
	 *
	 */
	public static abstract class OnPayProcessListener extends YWCallBackBaseListener {
			
		@Override
		public void handleMessage( Message msg) {
			// ControlCenterActivity sends -1 here when the control center is destroyed before any
			// pay result was recorded.
			finishPayProcess(msg.what);
		}

		public abstract void finishPayProcess(int statusCode);
	}
	
	/**
	 * 
	 * <p>
	 * 快速注册处理类
	 *
	 */
	public static abstract class OnQuickRegProcessListener extends YWCallBackBaseListener {
		
		/**
		 * 注册成功
		 */
		public final static int REG_SUCCESS = 0;
		
			
		@Override
		public void handleMessage(Message msg) {
			// REG_SUCCESS (0) marks success for quick registration.
			finishRegProcess(msg.what);
		}
		
		public abstract void finishRegProcess(int responseCode);
	
	}
	
	/**
	 * 
	 * <p>
	 * 注册处理类
	 *
	 */
	public static abstract class OnRegProcessListener extends YWCallBackBaseListener {
		
		/**
		 * 注册成功
		 */
		public final static int REG_SUCCESS = 0;
		
		/**
		 * 用户名为空
		 */
		public static final int CHECK_ACCOUNT_NULL_ERROR = -1;
		
		/**
		 * 用户名格式不正确
		 */
		public static final int CHECK_ACCOUNT_FORMAT_ERROR = -2;
		
		/**
		 * 密码为空
		 */
		public static final int CHECK_PWD_NULL_ERROR = -3;
		
		/**
		 * 密码格式不正确
		 */
		public static final int CHECK_PWD_FORMAT_ERROR = -4;
		
		/**
		 * 邮箱格式不正确
		 */
		public static final int CHECK_EMAIL_FORMAT_ERROR = -5;
		
		/**
		 * 用户已经注册
		 */
		public static final int USER_EXIST = -6;
	
		@Override
		public void handleMessage(Message msg) {
			// Codes: 0 is success, -1 to -5 are validation errors for account, password and email,
			// and -6 means the user already exists.
			finishRegProcess(msg.what);
		}
		
		public abstract void finishRegProcess(int responseCode);
	}
	

	/**
	 * 
	 * <p>
	 * 登录状态处理类
	 *
	 */
	public static abstract class OnLoginStatusListener {
		/**
		 * 登录有效
		 */
		public static final int LOGIN_VALID = 0;
		
		/**
		 * 登录无效
		 */
		public static final int LOGIN_INVALID = 1;
	
		
		/**
		 * This is not a Handler-style listener, so it has no handleMessage; LOGIN_VALID (0) and
		 * LOGIN_INVALID (1) are its codes.
		 */
		public abstract void finishLogoutProcess(int responseCode);
	
	}

	public static abstract class OnCallbackListener extends YWCallBackBaseListener {
		
		/**
		 * One shape is shared by the register, logout and change-password fields, and each
		 * receives msg.what as returnCode.
		 */
		@Override
		public void handleMessage(Message msg) {
			callback(msg.what);
		}

		public abstract void callback(int returnCode);
	}

	
	/**
	 * Called directly, not through a message; LOGOUT_SUCCESS is 0 and LOGOUT_ERROR is 1.
	 */
	public static abstract class OnLogoutSessionListener {
		public static final int LOGOUT_SUCCESS = 0;
		public static final int LOGOUT_ERROR = 1;
		
		public abstract void finishLogoutProcess(int responseCode);
	}
}
