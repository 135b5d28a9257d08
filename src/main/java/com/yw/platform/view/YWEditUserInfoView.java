/*
 * Builds the user centre page. The constructor inflates the layout, wires the edit buttons and
 * fetches the signed-in user's profile on a background thread. The reply returns through a Handler
 * created in the constructor, so show runs on the thread that built the view and fills in labels
 * and action buttons from the profile. Each action button opens a YWManageInnerView page chosen by
 * what is already set, e.g. bind or unbind phone. show also stores the security question id in the
 * static PWD_QUE_ITEM.
 */
package com.yw.platform.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.yw.platform.R;
import com.yw.platform.base.model.YWBaseInfo;
import com.yw.platform.control.YWUnseInfoControl;
import com.yw.platform.model.YWUserInfo;
import com.yw.platform.view.widget.YWManageInnerView;

/**
 * 用户中心
 */
public class YWEditUserInfoView {
	/** 当前用户的密保问题 */
	public static int PWD_QUE_ITEM = 0;

	private Activity mActivity;
	private YWManageInnerView mManager;
	private View mView;

	public YWEditUserInfoView(Activity activity, final YWManageInnerView manager) {
		mActivity = activity;
		mManager = manager;
		mView = LayoutInflater.from(activity).inflate(R.layout.yw_edit_user_info, null);
		mView.findViewById(R.id.yw_edit_password).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				manager.showView(YWManageInnerView.VIEW_EDIT_PASSWORD, null);
			}
		});
		mView.findViewById(R.id.edit_user).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				manager.showView(YWManageInnerView.VIEW_EDIT_USER, null);
			}
		});
		// Needs a signed-in user, since gUserInfo is read directly. The uid is captured here for
		// the worker thread.
		final String uid = String.valueOf(YWBaseInfo.gUserInfo.getUid());
		// A no-argument Handler binds to the constructing thread's Looper, so the constructor must
		// run on a thread that has one, such as the main thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				YWUserInfo info = (YWUserInfo) msg.obj;
				// A null profile from a failed fetch and any status other than 1 both show the
				// failure toast and leave the page unfilled.
				if (info == null || info.getStatus() != 1) {
					Toast.makeText(mActivity, "获取用户信息失败", Toast.LENGTH_SHORT).show();
				} else {
					show(info);
				}
			}
		};
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				try {
					// An exception leaves msg.obj null, which the handler treats as failure.
					msg.obj = YWUnseInfoControl.getInstance(mActivity).getUserInfo(uid);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	public View getView() {
		return mView;
	}

	private void show(YWUserInfo info) {
		// Overwritten on every successful fetch; if the fetch fails, the earlier value stays.
		PWD_QUE_ITEM = info.getQuestion_id();
		setText(R.id.yw_user_id, "用户ID：" + info.getUid());
		setText(R.id.yw_user_name, mActivity.getString(R.string.user_name) + info.getUsername());
		// The real name is shown only when an ID number exists; otherwise the not-verified text
		// replaces both.
		setText(R.id.yw_sdzNo, "实名认证：" + (TextUtils.isEmpty(info.getSfznum())
				? mActivity.getString(R.string.not_authentication) : info.getRealname() + " " + info.getSfznum()));
		setText(R.id.yw_gender, "性别：" + (TextUtils.isEmpty(info.getGender()) ? mActivity.getString(R.string.sex_secret)
				: info.getGender()));
		setText(R.id.yw_phone_binding_show, "手机：" + (TextUtils.isEmpty(info.getMobile())
				? mActivity.getString(R.string.not_binding) : info.getMobile()));
		setText(R.id.yw_emai_binding_show, "邮箱：" + (TextUtils.isEmpty(info.getEmail())
				? mActivity.getString(R.string.not_binding) : info.getEmail()));
		setText(R.id.yw_password_protect_set_show, "密保问题："
				+ mActivity.getString(info.getQuestion_id() > 0 ? R.string.yes_set : R.string.not_set));
		// Hidden when up_username is "1", so the user name can be changed only once from here.
		mView.findViewById(R.id.edit_user).setVisibility("1".equals(info.getUp_username()) ? View.GONE
				: View.VISIBLE);
		// The verification entry appears only while no ID number is on file.
		mView.findViewById(R.id.yw_user_authentication).setVisibility(TextUtils.isEmpty(info.getSfznum())
				? View.VISIBLE : View.GONE);
		page(R.id.yw_user_authentication, mActivity.getString(R.string.user_authentication),
				YWManageInnerView.VIEW_AUTHENTICATION);
		boolean none = TextUtils.isEmpty(info.getMobile());
		// Each button's label and target follow the same test. For example, an empty mobile gives
		// the bind label and VIEW_PHONE_BIND, and a filled one gives the unbind label and
		// VIEW_PHONE_RELIEVE.
		page(R.id.yw_phone_binding, mActivity.getString(none ? R.string.phone_binding : R.string.phone_relieve_binding),
				none ? YWManageInnerView.VIEW_PHONE_BIND : YWManageInnerView.VIEW_PHONE_RELIEVE);
		none = TextUtils.isEmpty(info.getEmail());
		page(R.id.yw_emai_binding, none ? mActivity.getString(R.string.emai_binding) : "修改邮箱",
				none ? YWManageInnerView.VIEW_EMAIL_BIND : YWManageInnerView.VIEW_EMAIL_EDIT);
		// A question id of 0 or less means none is set.
		none = info.getQuestion_id() <= 0;
		page(R.id.yw_password_protect_set, mActivity.getString(none ? R.string.password_protect_set
				: R.string.set_new_pwd_protect), none ? YWManageInnerView.VIEW_PWD_PROTECT_SET
				: YWManageInnerView.VIEW_PWD_PROTECT_EDIT);
	}

	/**
	 * Sets the label and replaces the click listener, so from then on the button opens viewCode.
	 */
	private void page(int id, String text, final int viewCode) {
		TextView button = (TextView) mView.findViewById(id);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mManager.showView(viewCode, null);
			}
		});
	}

	private void setText(int id, String text) {
		((TextView) mView.findViewById(id)).setText(text);
	}
}
