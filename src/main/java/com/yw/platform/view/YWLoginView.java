/*
 * Login screen that pre-fills the first saved login-history entry and signs in with the entered
 * name and password. It also links to registration and password recovery, and can create an
 * account with generated credentials. Both sign-in paths show a progress indicator and call
 * YWLoginControl, which works on a background thread. A callback listener gets the result, hides
 * the progress, then either passes the code to YWManageInnerView.finishLogin or shows an error
 * toast.
 */
package com.yw.platform.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.yw.platform.R;
import com.yw.platform.YWCallBackListener;
import com.yw.platform.base.YWReturnCode;
import com.yw.platform.base.model.YWLoginInfo;
import com.yw.platform.control.YWControlCenter;
import com.yw.platform.control.YWLoginControl;
import com.yw.platform.view.widget.YWManageInnerView;

import java.util.ArrayList;

/**
 * 登录界面
 */
public class YWLoginView {
	private Activity mActivity;
	private YWManageInnerView mManager;
	private View mView;
	private EditText mAccount;
	private EditText mPassword;

	public YWLoginView(Activity activity, YWManageInnerView manager) {
		mActivity = activity;
		mManager = manager;
		mView = LayoutInflater.from(activity).inflate(R.layout.yw_login, null);
		mAccount = (EditText) mView.findViewById(R.id.yw_account_login_account);
		mPassword = (EditText) mView.findViewById(R.id.yw_account_login_password);
		ArrayList<YWLoginInfo> history = YWControlCenter.getInstance().getHistoryLoginInfo(activity);
		// Pre-fills from the first entry only, including its stored password; an empty history
		// leaves both fields blank.
		if (!history.isEmpty()) {
			mAccount.setText(history.get(0).getName());
			mPassword.setText(history.get(0).getPwd());
		}
		mView.findViewById(R.id.yw_account_login_log).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				login();
			}
		});
		mView.findViewById(R.id.yw_account_login_reg).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mManager.showView(YWManageInnerView.VIEW_REGISTER, null);
			}
		});
		mView.findViewById(R.id.yw_login_forget_password).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mManager.showView(YWManageInnerView.VIEW_FIND_PWD, null);
			}
		});
		mView.findViewById(R.id.yw_account_login_reg_tips).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				quickReg();
			}
		});
	}

	public View getView() {
		return mView;
	}

	private void login() {
		// The name is trimmed, but the password is used exactly as typed.
		String name = mAccount.getText().toString().trim();
		String pwd = mPassword.getText().toString();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(mActivity, R.string.yw_account_null_warning, Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(mActivity, R.string.yw_pwd_null_warning, Toast.LENGTH_SHORT).show();
			return;
		}
		// Shown before the request and hidden first thing in the callback, whatever the result.
		mManager.showProgress(true);
		// Only empty fields are rejected here; no format rules apply to login.
		YWLoginControl.getInstance(mActivity).autoLogin(name, pwd,
				new YWCallBackListener.OnLoginProcessListener() {
					@Override
					public void finishLoginProcess(int code) {
						mManager.showProgress(false);
						// Success ends the flow. The wrong-credentials and network codes get their
						// own messages, and any other code, such as LOGIN_FAIL, gets a generic
						// one.
						if (code == YWReturnCode.YW_COM_PLATFORM_SUCCESS) {
							mManager.finishLogin(code);
						} else if (code == YWReturnCode.YW_USERNAME_OR_PASSWORD_ERROR) {
							Toast.makeText(mActivity, R.string.yw_account_pwd_no_match, Toast.LENGTH_SHORT).show();
						} else if (code == YWReturnCode.YW_COM_PLATFORM_ERROR_NETWORK_FAIL) {
							Toast.makeText(mActivity, R.string.yw_net_error, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mActivity, "登录失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private void quickReg() {
		mManager.showProgress(true);
		YWLoginControl.getInstance(mActivity).quickReg(
				new YWCallBackListener.OnQuickRegProcessListener() {
					@Override
					public void finishRegProcess(int code) {
						mManager.showProgress(false);
						// REG_SUCCESS here is the constant inherited from
						// OnQuickRegProcessListener.
						if (code == REG_SUCCESS) {
							// Reads the generated credentials back from the first history entry,
							// which signIn saved on success, and shows them in a long toast.
							YWLoginInfo info = YWControlCenter.getInstance()
									.getHistoryLoginInfo(mActivity).get(0);
							Toast.makeText(mActivity, "注册成功，帐号：" + info.getName()
									+ "，密码：" + info.getPwd(), Toast.LENGTH_LONG).show();
							mManager.finishLogin(code);
						} else {
							Toast.makeText(mActivity, "注册失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
}
