/*
 * Password-change screen. submit validates the old, new and confirmed passwords and sends the
 * change for the signed-in user on a background thread. It reports through a Handler on the UI
 * thread. On success, the new password replaces the saved one in login history before the result
 * is shown, and the page goes back.
 */
package com.yw.platform.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.yw.platform.R;
import com.yw.platform.base.model.YWBaseInfo;
import com.yw.platform.control.YWControlCenter;
import com.yw.platform.control.YWUnseInfoControl;
import com.yw.platform.model.YWReturnInfo;
import com.yw.platform.view.widget.YWManageInnerView;

/**
 * 修改密码
 */
public class YWPasswordEditView {
	private Activity mActivity;
	private YWManageInnerView mManager;
	private View mView;

	public YWPasswordEditView(Activity activity, YWManageInnerView manager) {
		mActivity = activity;
		mManager = manager;
		mView = LayoutInflater.from(activity).inflate(R.layout.yw_password_edit, null);
		mView.findViewById(R.id.yw_pwd_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submit();
			}
		});
	}

	public View getView() {
		return mView;
	}

	private String text(int id) {
		// Returns the raw field text, untrimmed.
		return ((EditText) mView.findViewById(id)).getText().toString();
	}

	private void submit() {
		final String oldPwd = text(R.id.yw_old_pwd);
		final String newPwd = text(R.id.yw_new_pwd);
		// The old password only needs to be non-empty here.
		if (oldPwd.length() == 0) {
			Toast.makeText(mActivity, R.string.check_old_pwd_null_error, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!newPwd.matches("\\S{6,20}")) {
			Toast.makeText(mActivity, R.string.check_new_pwd_format_error, Toast.LENGTH_SHORT).show();
			return;
		}
		// Compared after the format check, so a mismatch is reported only for a well-formed new
		// password.
		if (!newPwd.equals(text(R.id.yw_confirm_pwd))) {
			Toast.makeText(mActivity, R.string.check_pwd_mismatch_error, Toast.LENGTH_SHORT).show();
			return;
		}
		// Read now, on the UI thread, so the worker uses the user signed in at submit time.
		final long uid = YWBaseInfo.gUserInfo.getUid();
		final String name = YWBaseInfo.gUserInfo.getUserName();
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Toast.makeText(mActivity, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				if (msg.what == 0) {
					mManager.back();
				}
			}
		};
		new Thread(new Runnable() {
			public void run() {
				YWUnseInfoControl control = YWUnseInfoControl.getInstance(mActivity);
				YWReturnInfo ret = null;
				try {
					ret = control.editUserPwd(String.valueOf(uid), oldPwd, newPwd);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = control.handlerUserInfoReturn(ret, "网络错误");
				// History is updated only when what is 0, and before the message is sent, so the
				// saved password is already the new one when the toast appears.
				if (msg.what == 0) {
					YWControlCenter.getInstance().addUserInfo(mActivity, name, uid, newPwd);
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
}
