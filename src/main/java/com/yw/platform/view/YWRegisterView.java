/*
 * Builds the account registration form, where a link opens the service agreement activity. The
 * register button, once the agreement box is checked, shows the frame's progress bar and hands the
 * account and password to YWLoginControl.ywUserReg. The listener hides the progress bar and picks
 * a toast text for the result code. On REG_SUCCESS only, it calls the manager's finishLogin, which
 * reports the code to the login listener if a login is pending and closes the activity.
 */
package com.yw.platform.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.yw.platform.R;
import com.yw.platform.YWCallBackListener;
import com.yw.platform.YWUserRegClauseActivity;
import com.yw.platform.control.YWLoginControl;
import com.yw.platform.view.widget.YWManageInnerView;

/**
 * 帐号注册界面
 */
public class YWRegisterView {
	private Activity mActivity;
	private YWManageInnerView mManager;
	private View mView;
	private EditText mAccount;
	private EditText mPassword;
	private CheckBox mAgree;

	public YWRegisterView(Activity activity, YWManageInnerView manager) {
		mActivity = activity;
		mManager = manager;
		mView = LayoutInflater.from(activity).inflate(R.layout.yw_account_custom_register, null);
		mAccount = (EditText) mView.findViewById(R.id.yw_custom_account_register_account);
		mPassword = (EditText) mView.findViewById(R.id.yw_custom_account_register_password);
		mAgree = (CheckBox) mView.findViewById(R.id.yw_custom_account_register_is_agree);
		mView.findViewById(R.id.yw_custom_account_register_agreement).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						mActivity.startActivity(new Intent(mActivity, YWUserRegClauseActivity.class));
					}
				});
		mView.findViewById(R.id.yw_custom_register_button).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						register();
					}
				});
	}

	public View getView() {
		return mView;
	}

	private void register() {
		// Nothing is sent until the agreement is accepted.
		if (!mAgree.isChecked()) {
			Toast.makeText(mActivity, "请先阅读并同意用户服务协议", Toast.LENGTH_SHORT).show();
			return;
		}
		mManager.showProgress(true);
		// The account is trimmed but the password is passed as typed, so spaces in it are kept.
		YWLoginControl.getInstance(mActivity).ywUserReg(mAccount.getText().toString().trim(),
				mPassword.getText().toString(), null,
				new YWCallBackListener.OnRegProcessListener() {
					@Override
					public void finishRegProcess(int code) {
						mManager.showProgress(false);
						String text;
						switch (code) {
						// Only success ends the flow; every other code leaves the form open for
						// another try.
						case REG_SUCCESS:
							text = "注册成功";
							mManager.finishLogin(code);
							break;
						case CHECK_ACCOUNT_NULL_ERROR:
							text = mActivity.getString(R.string.yw_account_null_warning);
							break;
						case CHECK_ACCOUNT_FORMAT_ERROR:
							text = mActivity.getString(R.string.yw_account_format_error);
							break;
						case CHECK_PWD_NULL_ERROR:
							text = mActivity.getString(R.string.yw_pwd_null_error);
							break;
						case CHECK_PWD_FORMAT_ERROR:
							text = mActivity.getString(R.string.yw_pwd_format_error);
							break;
						case USER_EXIST:
							text = "该帐号已被注册";
							break;
						default:
							text = "注册失败";
							break;
						}
						Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
					}
				});
	}
}
