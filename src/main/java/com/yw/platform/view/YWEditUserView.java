/*
 * Lets a user change the user name once and set a new password. submit checks the once-only flag
 * and the name and password formats on the UI thread. It then sends the request on a background
 * thread and hands the reply to YWUnseInfoControl.handlerEditUserInfoReturn, which turns it into a
 * Message. The Handler shows the message text. When what is 0, it also notifies the global edit
 * listener and returns to the previous page.
 */
package com.yw.platform.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.yw.platform.R;
import com.yw.platform.YWCallBackListener;
import com.yw.platform.base.model.YWBaseInfo;
import com.yw.platform.control.YWUnseInfoControl;
import com.yw.platform.model.YWReturnInfo;
import com.yw.platform.view.widget.YWManageInnerView;

/**
 * 修改用户名并设置密码(仅可修改一次)
 */
public class YWEditUserView {
	private Activity mActivity;
	private YWManageInnerView mManager;
	private View mView;
	private EditText mName;
	private EditText mPwd;

	public YWEditUserView(Activity activity, YWManageInnerView manager) {
		mActivity = activity;
		mManager = manager;
		mView = LayoutInflater.from(activity).inflate(R.layout.yw_uname_and_pwd_edit, null);
		mName = (EditText) mView.findViewById(R.id.yw_new_username);
		mPwd = (EditText) mView.findViewById(R.id.yw_new_pwd);
		mView.findViewById(R.id.yw_pwd_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submit();
			}
		});
	}

	public View getView() {
		return mView;
	}

	private void submit() {
		final String name = mName.getText().toString().trim();
		final String pwd = mPwd.getText().toString();
		// "1" marks a name already changed; no request is sent then.
		if ("1".equals(YWBaseInfo.gUserInfo.getUp_username())) {
			Toast.makeText(mActivity, "用户名只能修改一次", Toast.LENGTH_SHORT).show();
			return;
		}
		// Same name rule as registration: a letter, then 3 to 19 letters, digits or underscores.
		if (!name.matches("[a-zA-Z][a-zA-Z0-9_]{3,19}")) {
			Toast.makeText(mActivity, "用户名须以字母开头，由4-20位字母、数字或下划线组成", Toast.LENGTH_SHORT).show();
			return;
		}
		// The password is not trimmed, but the rule already rejects any whitespace.
		if (!pwd.matches("\\S{6,20}")) {
			Toast.makeText(mActivity, R.string.yw_pwd_format_error, Toast.LENGTH_SHORT).show();
			return;
		}
		final String uid = String.valueOf(YWBaseInfo.gUserInfo.getUid());
		// Created in submit, which runs from a click, so messages arrive on the UI thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Toast.makeText(mActivity, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				// 0 counts as success; any other value only shows the text.
				if (msg.what == 0) {
					if (YWCallBackListener.mOnEditUserProcessListener != null) {
						YWCallBackListener.mOnEditUserProcessListener.sendEmptyMessage(
								YWCallBackListener.OnEditUserProcessListener.EDIT_SUCCESS);
					}
					mManager.back();
				}
			}
		};
		new Thread(new Runnable() {
			public void run() {
				YWUnseInfoControl control = YWUnseInfoControl.getInstance(mActivity);
				YWReturnInfo ret = null;
				try {
					ret = control.editUser(uid, name, pwd);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// ret stays null when editUser throws, and the handler method then gets the
				// fallback text as the message.
				handler.sendMessage(control.handlerEditUserInfoReturn(ret, name, pwd, "网络错误"));
			}
		}).start();
	}
}
