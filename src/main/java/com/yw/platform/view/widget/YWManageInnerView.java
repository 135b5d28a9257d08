/*
 * Maps a view code to the page that fills the platform frame, builds it and pushes the code on a
 * stack so the back button can rebuild the previous page. Opening the login page sets a pending
 * flag. finishLogin and exit report to the login listener only while that flag is set and then
 * clear it, so at most one result is sent until the login page is shown again.
 */
package com.yw.platform.view.widget;

import android.app.Activity;
import android.view.View;

import com.yw.platform.R;
import com.yw.platform.YWCallBackListener;
import com.yw.platform.base.YWReturnCode;
import com.yw.platform.view.YWEditUserInfoView;
import com.yw.platform.view.YWEditUserView;
import com.yw.platform.view.YWLoginView;
import com.yw.platform.view.YWPasswordEditView;
import com.yw.platform.view.YWPayView;
import com.yw.platform.view.YWRegisterView;
import com.yw.platform.view.YWTransferInfo;
import com.yw.platform.view.YWUserSafeView;

import java.util.ArrayList;

/**
 * 平台内部界面管理
 */
public class YWManageInnerView {
	public static final int VIEW_LOGIN = 10;
	public static final int VIEW_REGISTER = 11;
	public static final int VIEW_FIND_PWD = 12;
	public static final int VIEW_USER_CENTER = 700;
	public static final int VIEW_EDIT_PASSWORD = 701;
	public static final int VIEW_AUTHENTICATION = 702;
	public static final int VIEW_PWD_PROTECT_SET = 703;
	public static final int VIEW_PWD_PROTECT_EDIT = 704;
	public static final int VIEW_EMAIL_BIND = 705;
	public static final int VIEW_EMAIL_EDIT = 706;
	public static final int VIEW_PHONE_BIND = 707;
	public static final int VIEW_PHONE_RELIEVE = 708;
	public static final int VIEW_EDIT_USER = 711;
	public static final int VIEW_PAY = 9002;

	private Activity mActivity;
	private YWReplaceViewHelper mHelper;
	/**
	 * Codes of the pages shown, oldest first; the last entry is the page on screen.
	 */
	private ArrayList<Integer> mViewStack = new ArrayList<Integer>();
	/** 登录界面打开后,尚未回调登录结果 */
	private boolean mIsLoginWaiting = false;

	public YWManageInnerView(Activity activity, YWReplaceViewHelper helper) {
		mActivity = activity;
		mHelper = helper;
		mHelper.setOnBackListener(new View.OnClickListener() {
			public void onClick(View v) {
				back();
			}
		});
	}

	public void showView(int viewCode, YWTransferInfo info) {
		switch (viewCode) {
		case VIEW_LOGIN:
			mIsLoginWaiting = true;
			mHelper.showView(mActivity.getString(R.string.yw_login), new YWLoginView(mActivity, this).getView());
			break;
		case VIEW_REGISTER:
			mHelper.showView(mActivity.getString(R.string.yw_register), new YWRegisterView(mActivity, this).getView());
			break;
		case VIEW_USER_CENTER:
			mHelper.showView(mActivity.getString(R.string.user_info_title), new YWEditUserInfoView(mActivity, this).getView());
			break;
		case VIEW_EDIT_PASSWORD:
			mHelper.showView(mActivity.getString(R.string.password_edit_title), new YWPasswordEditView(mActivity, this).getView());
			break;
		case VIEW_EDIT_USER:
			mHelper.showView(mActivity.getString(R.string.uname_and_pwd_edit_title), new YWEditUserView(mActivity, this).getView());
			break;
		case VIEW_FIND_PWD:
		case VIEW_AUTHENTICATION:
		case VIEW_PWD_PROTECT_SET:
		case VIEW_PWD_PROTECT_EDIT:
		case VIEW_EMAIL_BIND:
		case VIEW_EMAIL_EDIT:
		case VIEW_PHONE_BIND:
		case VIEW_PHONE_RELIEVE:
			// Find-password and all security pages share one class, told apart by viewCode.
			YWUserSafeView page = new YWUserSafeView(mActivity, this, viewCode);
			mHelper.showView(page.getTitle(), page.getView());
			break;
		case VIEW_PAY:
			// Only the pay page reads info.
			mHelper.showView(mActivity.getString(R.string.yw_pay), new YWPayView(mActivity, info).getView());
			break;
		// An unknown code closes the activity and is not pushed.
		default:
			mActivity.finish();
			return;
		}
		// Pushed after the page is built, so a page rebuilt by back() is pushed again.
		mViewStack.add(viewCode);
	}

	/**
	 * With one page or none, the activity closes. Otherwise the current code is popped, then the
	 * previous one is popped and shown, which pushes it back. For example, stack [700, 705] drops
	 * 705, rebuilds 700 and ends as [700]; the rebuilt page starts with empty fields.
	 */
	public void back() {
		if (mViewStack.size() <= 1) {
			mActivity.finish();
		} else {
			mViewStack.remove(mViewStack.size() - 1);
			showView(mViewStack.remove(mViewStack.size() - 1), null);
		}
	}

	public void showProgress(boolean show) {
		mHelper.showProgress(show);
	}

	/**
	 * 登录完成,回调结果并关闭平台界面
	 */
	public void finishLogin(int code) {
		sendLoginResult(code);
		mActivity.finish();
	}

	/**
	 * 平台界面关闭:登录未完成时回调取消
	 */
	public void exit() {
		// After finishLogin the flag is already cleared, so no cancel follows a reported result.
		sendLoginResult(YWReturnCode.YW_COM_PLATFORM_ERROR_CANCELL);
	}

	private void sendLoginResult(int code) {
		if (mIsLoginWaiting) {
			mIsLoginWaiting = false;
			if (YWCallBackListener.mOnLoginProcessListener != null) {
				YWCallBackListener.mOnLoginProcessListener.sendEmptyMessage(code);
			}
		}
	}
}
