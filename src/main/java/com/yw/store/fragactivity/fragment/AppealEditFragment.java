/*
 * Collects an appeal form and posts it to the server: the appeal type, a game and server from the
 * user's recharged games, contact and ID details, one recharge record and uploaded images.
 * processLoading requests the game list, and completeLoading stores it with its titles. onClick
 * opens pickers whose choices come back through choiceOnClick by flag, and mCurrentSelect links
 * the game picker, the server picker and the submit step. On submit, checkParams runs first, then
 * mAppealData is filled, a loading dialog is shown and the post is sent. processMessage hides that
 * dialog and reports the outcome, and errorLoading sends submit network errors to it.
 */
package com.yw.store.fragactivity.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yw.platform.YWPlatform;
import com.yw.store.R;
import com.yw.store.base.YWLogger;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.fragment.FindCodeAgreementDialogFragment;
import com.yw.store.service.http.YWHttpManager;
import com.yw.store.utils.DialogHelper;
import com.yw.store.utils.StringUtils;
import com.yw.store.utils.SwitchActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * 填写并提交申诉的 Fragment
 */
public class AppealEditFragment extends SelectPhotoBaseFragment implements View.OnClickListener {
	private final static String TAG = "AppealEditFragment";
	private LinearLayout mGameLayout;
	private LinearLayout mServerLayout;
	private LinearLayout mAppealTypeLayout;
	private TextView mFindaCodeGreement;
	private Button mSubmitButton;
	private TextView mAppealTypeTextView;
	private TextView mGameNameTextView;
	private TextView mGameServerTextView;
	private TextView mUserAccount;
	private Future<?> mFuture = null;
	private ProgressDialog mDialog;
	private CheckBox isAgree;
	/**
	 * A single instance is reused for every submit, so each field is overwritten on each attempt
	 * rather than built fresh.
	 */
	private AppealData mAppealData = new AppealData();
	public static AppealEditFragment getInstance() {
		AppealEditFragment fragment = new AppealEditFragment();

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.extra_appeal_edit_frame, container, false);

		return view;
	}

	@Override
	public void initRes() {
	}

	/**
	 * Recreated each time the date dialog opens, and the dialog's listener writes the chosen date
	 * into that same instance.
	 */
	private Calendar mCalendar = null;

	@Override
	public void initOnCreated() {
		mGameLayout = (LinearLayout) getView().findViewById(R.id.appeal_game_layout);
		mServerLayout = (LinearLayout) getView().findViewById(R.id.appeal_game_server_layout);
		mAppealTypeLayout = (LinearLayout) getView().findViewById(R.id.appeal_type_layout);
		mFindaCodeGreement = (TextView) getView().findViewById(R.id.appeal_agreement_content);
		mSubmitButton = (Button) getView().findViewById(R.id.appeal_submit);
		mGameNameTextView = (TextView) getView().findViewById(R.id.appeal_game);
		mGameServerTextView = (TextView) getView().findViewById(R.id.appeal_game_server);
		mAppealTypeTextView = (TextView) getView().findViewById(R.id.appeal_type);
		mGameLayout.setOnClickListener(this);
		mServerLayout.setOnClickListener(this);
		mAppealTypeLayout.setOnClickListener(this);
		mSubmitButton.setOnClickListener(this);
		mFindaCodeGreement.setOnClickListener(this);
		mUserAccount = (TextView) getView().findViewById(R.id.appeal_user_account);
		// The platform's current account is shown here and is later sent as the appeal username.
		mUserAccount.setText(YWPlatform.getInstance().ywGetAccount(getActivity()));

		mImageContainer = (LinearLayout) getView().findViewById(R.id.upload_image_layout);
		mAppendImageLayout = (LinearLayout) getView().findViewById(R.id.appeal_append_image);
		// The append tile is the add-image button, so its delete control is hidden.
		mAppendImageLayout.findViewById(R.id.image_upload_del).setVisibility(View.GONE);
		mAppendImageLayout.setOnClickListener(pickClickListener);
		isAgree = (CheckBox) getView().findViewById(R.id.appeal_is_agree);

		LinearLayout timeLayout = (LinearLayout) getView().findViewById(R.id.appeal_pay_time_layout);
		timeLayout.setOnClickListener(this);

		// Assigned before initImageLayout runs on the next line.
		uploadCountPerTime = 4;
		initImageLayout();
	}

	@Override
	public void processMessage(Message msg) {
		// Hidden first for every message, including codes the switch does not handle, so the
		// submit dialog never stays open.
		DialogHelper.hideLoading(mDialog);
		switch (msg.what) {
		// The result is shown to the user; an accepted appeal closes the form.
		case 123:
			YWViewInfo info = (YWViewInfo) msg.obj;
			// String concatenation turns a null data value into the text "null" instead of
			// failing.
			String running_id = (String) info.data + " ";
			YWLogger.i(TAG, running_id);
			DialogHelper.showShortToast(getActivity(), info.desc);
			// Any other status keeps the form open so the user can correct it and submit again.
			if (info.status == 1) {
				SwitchActivity.finishActivity(getActivity());
			}
			break;
		// Also reached from errorLoading when the submit request fails.
		case 5:
			YWLogger.i(TAG, "post: net error.");
			DialogHelper.showShortToast(getActivity(), R.string.network_error);
			break;
		// The raw response text is logged so the parse failure can be inspected.
		case 65:
			String result = (String) msg.obj;
			YWLogger.i(TAG, "post: parse error." + result);
			DialogHelper.showShortToast(getActivity(), R.string.parse_error);
			break;
		}
	}

	@Override
	public void errorLoading(Object obj) {
		// The submit's network error carries its own info: the form stays and the dialog closes.
		if (obj == mInfo) {
			super.errorLoading(obj);
		} else {
			processMessage(Message.obtain(null, 5, obj));
		}
	}

	@Override
	public void processLoading(YWViewInfo info) {
		// The info argument is ignored; the request is made with the fragment's own mInfo.
		mInfo.tag = 4;
		YWHttpManager.getInstance().getPayGamesDataFromHttp(mInfo, getHandler());
	}

	@Override
	protected void completeLoading(Object object) {
		// The game titles built here feed the game picker and the empty check in onClick.
		mGameList = (ArrayList) object;
		mGameTitles = getGameList(mGameList);
		super.completeLoading(object);
	}

	/**
	 * Rebuilds the server titles for the chosen game and fills in its first server, so a server
	 * from a previously chosen game is not left in the field. With no server titles the field is
	 * cleared.
	 */
	private void initSelect() {
		if (mGameList != null) {
			mServerTitles = getGameServer(mCurrentSelect);
			if (mCurrentSelect != -1) {
				mGameServerTextView.setText(mServerTitles == null ? "" : mServerTitles[0]);
			}
		}
	}

	@Override
	void choiceOnClick(int flag, int which) {
		switch (flag) {
		case 1:
			mCurrentSelect = which;
			initSelect();
			mGameNameTextView.setText(mGameTitles[which]);
			break;
		case 3:
			mGameServerTextView.setText(mServerTitles[which]);
			break;
		case 6:
			imageChooseItem(which, mCurrentUploadView);
			break;
		case 5:
			String[] types = getResources().getStringArray(R.array.appeal_type_array);
			mAppealTypeTextView.setText(types[which]);
			break;
		}
	}

	/**
	 * 根据类型名称获取type值，未找到时返回1
	 */
	private int getType(String type_name) {
		String[] types = getResources().getStringArray(R.array.appeal_type_array);
		for (int i = 0; i < types.length; i++) {
			if (types[i].equals(type_name)) {
				return i + 1;
			}
		}
		return 1;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.appeal_pay_time_layout:
			// The soft keyboard is hidden first so it does not cover the date picker.
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
			showDateDialog();
			break;
		case R.id.appeal_type_layout:
			String[] types = getResources().getStringArray(R.array.appeal_type_array);
			showSelectDialog(5, types, this.getString(R.string.dialog_select_appeal_type));
			break;
		case R.id.appeal_game_layout:
			// Empty when the game list has not loaded or holds no games.
			if (StringUtils.isStringArrayEmpty(mGameTitles)) {
				DialogHelper.showShortToast(getActivity(), R.string.account_no_played_games);
				return;
			}
			showSelectDialog(1, mGameTitles, this.getString(R.string.dialog_select_game));
			break;
		case R.id.appeal_game_server_layout:
			// Server titles are filled only by initSelect after a game is picked, so empty here
			// means no game has been chosen yet.
			if (StringUtils.isStringArrayEmpty(mServerTitles)) {
				DialogHelper.showShortToast(getActivity(), R.string.please_select_a_appeal_game);
				return;
			}
			showSelectDialog(3, mServerTitles, this.getString(R.string.dialog_select_server));
			break;
		case R.id.appeal_agreement_content:
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			// Any agreement dialog already shown under the "dialog" tag is removed, so repeated
			// taps show only one. Adding to the back stack lets Back close it.
			Fragment prev = getFragmentManager().findFragmentByTag("dialog");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);
			FindCodeAgreementDialogFragment dialogFragment = FindCodeAgreementDialogFragment.newInstance();
			dialogFragment.show(ft, "dialog");
			break;
		case R.id.appeal_submit:
			if (checkParams()) {
				// checkParams has rejected mCurrentSelect == -1, so the mGameList lookups below
				// have a valid index.
				mAppealData.type_id = getType(mAppealTypeTextView.getText().toString());
				// 游戏账号
				mAppealData.username = mUserAccount.getText().toString();
				// 游戏名称
				mAppealData.game_name = mGameNameTextView.getText().toString();
				// 游戏id
				mAppealData.game_id = mGameList.get(mCurrentSelect).gid;
				// 游戏区服
				mAppealData.district_name = mGameServerTextView.getText().toString();
				// 游戏区服id
				Map<String, Object> serverMap = mGameList.get(mCurrentSelect).servers;
				// Finds the server id by matching the displayed server name against the map
				// values, and the first match wins. If nothing matches, district_id keeps whatever
				// value it held from the previous submit.
				Iterator<Map.Entry<String, Object>> iter = serverMap.entrySet().iterator();

				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					String key = (String) entry.getKey();
					String val = (String) entry.getValue();
					if (mAppealData.district_name.equals(val)) {
						mAppealData.district_id = key;
						break;
					}
				}

				// 角色名称 必填
				mAppealData.character_name = getEditText(R.id.appeal_game_role_name);
				// 联系人 必填
				mAppealData.name = getEditText(R.id.appeal_contact_person);
				// 电话 必填(选填)
				mAppealData.phone = getEditText(R.id.appeal_contact_phone);
				// qq(选填)
				mAppealData.qq = getEditText(R.id.appeal_contact_qq);
				// 邮箱(选填)
				mAppealData.email = getEditText(R.id.appeal_contact_email);
				// 身份证 必填
				mAppealData.ID_number = getEditText(R.id.appeal_id_card);
				// 申请游戏绑定邮箱 必填
				mAppealData.reg_email = getEditText(R.id.appeal_register_email);
				// 身份证姓名 必填
				mAppealData.reg_docname = getEditText(R.id.appeal_id_card_name);
				// 注册城市 必填
				mAppealData.reg_city = getEditText(R.id.appeal_register_city);
				// 问题描述 必填
				mAppealData.remarks = getEditText(R.id.appeal_question_content);
				// Always true for every post.
				mAppealData.already = true;
				mAppealData.rechangeImgList = mImageHelper.getThumbnailUrl();

				// The recharge time, amount and order fields are not checked, so empty strings are
				// sent when they are left blank.
				Map<String, Object> map = new HashMap<String, Object>();
				// 充值时间
				String time = ((TextView) this.getView().findViewById(R.id.appeal_pay_time)).getText().toString();
				// 充值金额
				String count = ((EditText) this.getView().findViewById(R.id.appeal_pay_count)).getText().toString();
				// 充值单号
				String id = ((EditText) this.getView().findViewById(R.id.appeal_pay_order)).getText().toString();
				map.put("recharge_time", time);
				map.put("recharge_amount", count);
				map.put("recharge_name", id);
				// 重复提交时不保留上一次的充值记录
				mAppealData.rechangeList.clear();
				mAppealData.rechangeList.add(map);
				/* 发送 */
				mDialog = DialogHelper.showLoading(getActivity(), this.getActivity().getString(R.string.submit_ing));
				mDialog.show();
				mFuture = YWHttpManager.getInstance().postAppealToHttp(mAppealData, getHandler());

			}
			break;
		}
	}

	/**
	 * 检查需要提交的参数
	 */
	private boolean checkParams() {
		// Runs the checks in order, stops at the first failure and shows only that one toast.
		// Either a phone number or an email is enough, and QQ is never required.
		boolean valid = false;
		if (TextUtils.isEmpty(mAppealTypeTextView.getText().toString())) {
			DialogHelper.showShortToast(getActivity(), R.string.please_select_appeal_type);
		} else if (mCurrentSelect == -1) {
			DialogHelper.showShortToast(getActivity(), R.string.please_select_game);
		} else if (TextUtils.isEmpty(mGameServerTextView.getText().toString())) {
			DialogHelper.showShortToast(getActivity(), R.string.please_select_server);
		} else if (TextUtils.isEmpty(getEditText(R.id.appeal_game_role_name))) {
			DialogHelper.showShortToast(getActivity(), R.string.please_input_role_name);
		} else if (TextUtils.isEmpty(getEditText(R.id.appeal_contact_person))) {
			DialogHelper.showShortToast(getActivity(), R.string.please_input_contacts);
		} else if (TextUtils.isEmpty(getEditText(R.id.appeal_contact_phone))
				&& TextUtils.isEmpty(getEditText(R.id.appeal_contact_email))) {
			DialogHelper.showShortToast(getActivity(), R.string.please_input_phone_or_email);
		} else if (TextUtils.isEmpty(getEditText(R.id.appeal_id_card))) {
			DialogHelper.showShortToast(getActivity(), R.string.please_input_idcard);
		} else if (TextUtils.isEmpty(getEditText(R.id.appeal_register_email))) {
			DialogHelper.showShortToast(getActivity(), R.string.please_input_register_email);
		} else if (TextUtils.isEmpty(getEditText(R.id.appeal_id_card_name))) {
			DialogHelper.showShortToast(getActivity(), R.string.please_input_register_idcard_name);
		} else if (TextUtils.isEmpty(getEditText(R.id.appeal_register_city))) {
			DialogHelper.showShortToast(getActivity(), R.string.please_input_register_city);
		} else if (!isAgree.isChecked()) {
			DialogHelper.showShortToast(getActivity(), R.string.please_read_and_agree_agreement);
		} else {
			valid = true;
		}
		return valid;
	}

	private String getEditText(int resId) {
		// The id must belong to an EditText; the cast fails for any other view.
		return ((EditText) this.getView().findViewById(resId)).getText().toString();
	}

	private void showDateDialog() {
		// A fresh calendar makes the picker open on today's date.
		mCalendar = Calendar.getInstance();
		Dialog dialog = new DatePickerDialog(
				getActivity(),
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
						mCalendar.set(Calendar.YEAR, year);
						// DatePicker and Calendar both count months from 0 (January is 0), so the
						// month needs no adjustment.
						mCalendar.set(Calendar.MONTH, month);
						mCalendar.set(Calendar.DATE, dayOfMonth);

						// The yyyy-MM-dd text shown here is what is later sent as recharge_time.
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
						((TextView) getView().findViewById(R.id.appeal_pay_time)).setText(df.format(mCalendar.getTime()));
					}
				}, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();

	}

	/**
	 * Request payload passed to postAppealToHttp. It is a non-static inner class, so each instance
	 * holds a reference to its fragment.
	 */
	public class AppealData {
		public int type_id;
		public String ID_number;
		public boolean already;
		public String character_name;
		public String district_id;
		public String district_name;
		public String email;
		public String game_id;
		public String game_name;
		public String name;
		public String phone;
		public String qq;
		public String reg_city;
		public String reg_docname;
		public String reg_email;
		public String remarks;
		public String username;
		/**
		 * Holds exactly one map per submit, with the keys recharge_time, recharge_amount and
		 * recharge_name.
		 */
		public List<Map<String, Object>> rechangeList = new ArrayList<Map<String, Object>>();
		public List<String> rechangeImgList = new ArrayList<String>();
	}
}
