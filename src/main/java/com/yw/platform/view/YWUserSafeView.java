/*
 * Builds the account-security forms (real-name check, set or change security question, bind or
 * change email, bind or unbind phone) from one class chosen by the view code; any other code gets
 * the find-password-by-email form. The constructor picks title, layout and submit button, fills
 * spinners, and wires the submit button to submit with the view code; the unbind page also wires
 * its get-code button to submit with CHECK_PHONE. submit reads fields into a three-slot array and
 * validates them, then on a worker thread passes them to call, which maps the action to a
 * YWUnseInfoControl request. A Handler shows the reply and goes back a page on success.
 */
package com.yw.platform.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.yw.platform.R;
import com.yw.platform.base.model.YWBaseInfo;
import com.yw.platform.control.YWUnseInfoControl;
import com.yw.platform.model.YWReturnInfo;
import com.yw.platform.view.widget.YWManageInnerView;

/**
 * 帐号安全:实名认证、密保问题、邮箱、手机,以及邮箱找回密码
 */
public class YWUserSafeView {
	/** 密保问题,编号从1开始 */
	private static final int[] QUESTIONS = { R.string.where_home, R.string.father_name, R.string.mom_name,
			R.string.best_like, R.string.best_friend };
	/**
	 * Sex choices for the real-name form; submit sends the chosen display string, not its
	 * position.
	 */
	private static final int[] SEXES = { R.string.sex_male, R.string.sex_female, R.string.sex_secret };
	/**
	 * Loose email pattern: word, dot, plus or minus characters, an at sign, then a domain with at
	 * least one dot, so a domain without a dot fails.
	 */
	private static final String EMAIL = "[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+";
	/** 解绑页面的"获取验证码":检查手机是否绑定了该帐号 */
	private static final int CHECK_PHONE = 0;

	private Activity mActivity;
	private YWManageInnerView mManager;
	/**
	 * The page's view code; the submit button passes it to submit as the action.
	 */
	private int mViewCode;
	private View mView;
	private String mTitle;

	public YWUserSafeView(Activity activity, YWManageInnerView manager, int viewCode) {
		mActivity = activity;
		mManager = manager;
		mViewCode = viewCode;
		// Every case sets both layout and button, so mView always has a submit button; the two
		// phone pages share one button id.
		int layout, button;
		switch (viewCode) {
		case YWManageInnerView.VIEW_AUTHENTICATION:
			mTitle = activity.getString(R.string.id_authentication_title);
			layout = R.layout.yw_user_authentication;
			button = R.id.yw_authentication_btn;
			break;
		case YWManageInnerView.VIEW_PWD_PROTECT_SET:
			mTitle = activity.getString(R.string.password_protect_set_title);
			layout = R.layout.yw_password_protect_set;
			button = R.id.yw_set_pwd_protect_btn;
			break;
		case YWManageInnerView.VIEW_PWD_PROTECT_EDIT:
			mTitle = activity.getString(R.string.password_protect_edit_title);
			layout = R.layout.yw_password_protect_edit;
			button = R.id.yw_edit_pwd_protect_btn;
			break;
		case YWManageInnerView.VIEW_EMAIL_BIND:
			mTitle = activity.getString(R.string.email_binding_title);
			layout = R.layout.yw_email_binding;
			button = R.id.yw_email_bingding;
			break;
		case YWManageInnerView.VIEW_EMAIL_EDIT:
			mTitle = activity.getString(R.string.email_edit_title);
			layout = R.layout.yw_emai_relieve;
			button = R.id.yw_email_relieve_btn;
			break;
		case YWManageInnerView.VIEW_PHONE_BIND:
			mTitle = activity.getString(R.string.phone_binding_title);
			layout = R.layout.yw_phone_binding;
			button = R.id.yw_phone_binding_button;
			break;
		case YWManageInnerView.VIEW_PHONE_RELIEVE:
			mTitle = activity.getString(R.string.phone_relieve_binding_title);
			layout = R.layout.yw_phone_relieve;
			button = R.id.yw_phone_binding_button;
			break;
		// Any unlisted code, including VIEW_FIND_PWD, gets the find-password form.
		default:
			mTitle = activity.getString(R.string.yw_find_password);
			layout = R.layout.yw_get_pwd_email;
			button = R.id.yw_find_pwd_email_button;
			break;
		}
		mView = LayoutInflater.from(activity).inflate(layout, null);
		mView.findViewById(button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submit(mViewCode);
			}
		});
		// PWD_QUE_ITEM is 1-based, so 1 gives QUESTIONS[0]; 0, a negative value or one past the
		// list gives the not-set text instead of an out-of-range index. The text is built for
		// every page but used only by the edit-question and edit-email pages.
		String question = activity.getString(R.string.old_pwd_protect)
				+ activity.getString(YWEditUserInfoView.PWD_QUE_ITEM > 0
				&& YWEditUserInfoView.PWD_QUE_ITEM <= QUESTIONS.length ? QUESTIONS[YWEditUserInfoView.PWD_QUE_ITEM - 1]
				: R.string.not_set);
		// Each branch touches only views that exist in the layout chosen above for that code.
		if (viewCode == YWManageInnerView.VIEW_AUTHENTICATION) {
			spinner(R.id.yw_sex_item, SEXES);
		} else if (viewCode == YWManageInnerView.VIEW_PWD_PROTECT_SET) {
			spinner(R.id.yw_pwd_que_item, QUESTIONS);
		} else if (viewCode == YWManageInnerView.VIEW_PWD_PROTECT_EDIT) {
			((TextView) mView.findViewById(R.id.yw_old_pwd_protect)).setText(question);
			spinner(R.id.yw_new_pwd_que_item, QUESTIONS);
		} else if (viewCode == YWManageInnerView.VIEW_EMAIL_EDIT) {
			((TextView) mView.findViewById(R.id.pwd_answer_str)).setText(question);
		} else if (viewCode == YWManageInnerView.VIEW_PHONE_RELIEVE) {
			// The get-code button runs the same validation path with CHECK_PHONE, which needs only
			// a valid phone number.
			mView.findViewById(R.id.yw_phone_authcode_btn).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					submit(CHECK_PHONE);
				}
			});
		}
	}

	public View getView() {
		return mView;
	}

	public String getTitle() {
		return mTitle;
	}

	/**
	 * Resolves each string id to text and binds the list to the spinner, so position i shows
	 * ids[i].
	 */
	private void spinner(int id, int[] ids) {
		String[] items = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			items[i] = mActivity.getString(ids[i]);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity,
				android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		((Spinner) mView.findViewById(id)).setAdapter(adapter);
	}

	/**
	 * Returns the position as a 1-based number string matching the QUESTIONS numbering: the first
	 * item gives "1".
	 */
	private String selected(int id) {
		return String.valueOf(((Spinner) mView.findViewById(id)).getSelectedItemPosition() + 1);
	}

	/**
	 * Trimmed, so a field of only spaces counts as empty in the checks below.
	 */
	private String text(int id) {
		return ((EditText) mView.findViewById(id)).getText().toString().trim();
	}

	private void submit(final int action) {
		// Final so the worker and the Handler read the same values; slots an action does not use
		// stay null.
		final String[] v = new String[3];
		String error = null;
		switch (action) {
		case YWManageInnerView.VIEW_AUTHENTICATION:
			v[0] = text(R.id.yw_true_name);
			v[1] = text(R.id.yw_id_card);
			v[2] = mActivity.getString(SEXES[((Spinner) mView.findViewById(R.id.yw_sex_item)).getSelectedItemPosition()]);
			// The name is checked first, so only one error shows; the ID must be 15 digits, or 17
			// digits followed by a digit or X/x.
			error = v[0].length() == 0 ? mActivity.getString(R.string.check_true_name_null_error)
					: !v[1].matches("\\d{15}|\\d{17}[\\dXx]") ? mActivity.getString(R.string.check_id_card_invalid) : null;
			break;
		case YWManageInnerView.VIEW_PWD_PROTECT_SET:
			v[0] = selected(R.id.yw_pwd_que_item);
			v[1] = text(R.id.yw_pwd_answer);
			error = v[1].length() == 0 ? mActivity.getString(R.string.check_pwd_answer_null_error) : null;
			break;
		case YWManageInnerView.VIEW_PWD_PROTECT_EDIT:
			v[0] = text(R.id.yw_old_pwd_answer);
			v[1] = selected(R.id.yw_new_pwd_que_item);
			v[2] = text(R.id.yw_pwd_answer);
			error = v[0].length() == 0 ? mActivity.getString(R.string.check_old_pwd_answer_null_error)
					: v[2].length() == 0 ? "请输入新密保答案" : null;
			break;
		case YWManageInnerView.VIEW_EMAIL_BIND:
			v[0] = text(R.id.yw_email_input);
			error = !v[0].matches(EMAIL) ? mActivity.getString(R.string.check_email_format_error) : null;
			break;
		case YWManageInnerView.VIEW_EMAIL_EDIT:
			v[0] = text(R.id.yw_new_email);
			v[1] = text(R.id.yw_new_pwd_answer);
			// The email is checked first; the security answer is required only when a question is
			// set (PWD_QUE_ITEM > 0).
			error = !v[0].matches(EMAIL) ? mActivity.getString(R.string.check_email_format_error)
					: YWEditUserInfoView.PWD_QUE_ITEM > 0 && v[1].length() == 0
					? mActivity.getString(R.string.check_pwd_answer_null_error) : null;
			break;
		case YWManageInnerView.VIEW_PHONE_BIND:
		case YWManageInnerView.VIEW_PHONE_RELIEVE:
		// CHECK_PHONE reads the same fields but skips the code check below, since this is the step
		// whose success toast reports the code as sent.
		case CHECK_PHONE:
			v[0] = text(R.id.yw_phone_number);
			v[1] = text(R.id.yw_phone_authcode);
			// The phone must be 11 digits starting with 1; a leading 2 or only 10 digits fails.
			error = !v[0].matches("1\\d{10}") ? mActivity.getString(R.string.yw_phone_number_error) : null;
			if (error == null && action != CHECK_PHONE) {
				error = v[1].length() == 0 ? mActivity.getString(R.string.yw_code_null_warning) : null;
			}
			// Only the unbind page also needs the login password, kept in v[2].
			if (error == null && action == YWManageInnerView.VIEW_PHONE_RELIEVE) {
				v[2] = text(R.id.yw_comm_password);
				error = v[2].length() == 0 ? "请输入登录密码" : null;
			}
			break;
		// Find-password form: the account must be non-empty and the email must match EMAIL.
		default:
			v[0] = text(R.id.yw_find_account_edit);
			v[1] = text(R.id.yw_find_email);
			error = v[0].length() == 0 ? mActivity.getString(R.string.yw_account_null_warning)
					: !v[1].matches(EMAIL) ? mActivity.getString(R.string.check_email_format_error) : null;
			break;
		}
		if (error != null) {
			Toast.makeText(mActivity, error, Toast.LENGTH_SHORT).show();
			return;
		}
		// Progress shows only after validation passes, and the Handler hides it whatever the
		// result.
		mManager.showProgress(true);
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mManager.showProgress(false);
				// what 0 is treated as success; otherwise obj is shown as the error text.
				boolean ok = msg.what == 0;
				// Success text: code sent for CHECK_PHONE, mail sent to v[1] for find-password,
				// else the page title followed by success.
				Toast.makeText(mActivity, !ok ? String.valueOf(msg.obj) : action == CHECK_PHONE ? "验证码已发送"
						: action == YWManageInnerView.VIEW_FIND_PWD ? "找回密码的邮件已发送至" + v[1] : mTitle + "成功",
						Toast.LENGTH_SHORT).show();
				// The get-code step stays on the unbind page so the code can be typed; other
				// successes pop back a page.
				if (ok && action != CHECK_PHONE) {
					mManager.back();
				}
			}
		};
		new Thread(new Runnable() {
			public void run() {
				YWUnseInfoControl control = YWUnseInfoControl.getInstance(mActivity);
				// Stays null when call throws and is still passed on, with the network-error text
				// as fallback.
				YWReturnInfo ret = null;
				try {
					ret = call(control, action, v);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(control.handlerUserInfoReturn(ret, "网络错误"));
			}
		}).start();
	}

	/**
	 * Find-password sends the account and email, and check-phone sends the user name; both return
	 * before the uid is read.
	 */
	private YWReturnInfo call(YWUnseInfoControl control, int action, String[] v) throws Exception {
		if (action == YWManageInnerView.VIEW_FIND_PWD) {
			return control.emailGetPwd(v[0], v[1]);
		} else if (action == CHECK_PHONE) {
			return control.checkUserisBindPhone(YWBaseInfo.gUserInfo.getUserName(), v[0]);
		}
		String uid = String.valueOf(YWBaseInfo.gUserInfo.getUid());
		switch (action) {
		case YWManageInnerView.VIEW_AUTHENTICATION:
			return control.setUserAuthenticatio(uid, v[0], v[1], v[2]);
		case YWManageInnerView.VIEW_PWD_PROTECT_SET:
			return control.setPwdProtec(uid, v[0], v[1]);
		case YWManageInnerView.VIEW_PWD_PROTECT_EDIT:
			// editPwdProtec takes the old answer before the uid, unlike the other calls.
			return control.editPwdProtec(v[0], uid, v[1], v[2]);
		case YWManageInnerView.VIEW_EMAIL_BIND:
			return control.emailBingding(uid, v[0]);
		case YWManageInnerView.VIEW_EMAIL_EDIT:
			return control.emailEdit(uid, v[0], v[1]);
		case YWManageInnerView.VIEW_PHONE_BIND:
			return control.phoneBing(uid, v[0], v[1]);
		// VIEW_PHONE_RELIEVE lands here with phone, code and password.
		default:
			return control.phoneRelieve(uid, v[0], v[1], v[2]);
		}
	}
}
