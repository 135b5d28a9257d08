/*
 * First step of a question form. The user picks a game type, a game, a question type and, for most
 * games, a server. They then enter role name, title, details and phone, and may attach one image.
 * The game list is requested over HTTP with tag 4, and completeLoading stores it with its titles.
 * Pick dialogs report back through choiceOnClick, where a flag names the list the choice came
 * from. "Next step" validates the fields, packs them into mSelectMap and passes the map to the
 * activity's changeFrangment, which shows the submit step.
 */
package com.yw.store.fragactivity.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yw.store.R;
import com.yw.store.base.YWLogger;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.fragactivity.APPSelfServiceActivity;
import com.yw.store.service.http.YWHttpManager;
import com.yw.store.service.http.runnable.YWGameDataInfo;
import com.yw.store.utils.DialogHelper;
import com.yw.store.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QuesEditFragment extends SelectPhotoBaseFragment implements View.OnClickListener {
	private static final String TAG = "APPSelfServiceActivity";

	private String tempTweetImageKey = "temp_tweet_image";

	// question
	private LinearLayout mGameTypeLayout;
	private LinearLayout mGameLayout;
	private LinearLayout mGameChildLayout;
	private LinearLayout mServerLayout;

	private TextView mGameTypeTextView;
	private TextView mGameNameTextView;
	private TextView mQuesTypeTextView;
	private TextView mGameServerTextView;

	private EditText mRoleNameEdit;
	private EditText mQuesTitleEdit;
	private EditText mDetailEdit;
	private EditText mPhoneEdit;

	/**
	 * Question type names of the currently chosen game. Stays null until a game is picked, and is
	 * null for a game without types; the type row checks it before opening a dialog.
	 */
	private String[] mQueTypeTitles = null;

	protected String[] mGameTypes = new String[] { "页游", "手游", "其他" };

	/**
	 * The same map is reused on every "next step", and initSelectMap rewrites each of its keys
	 * each time.
	 */
	private Map<String, String> mSelectMap = new HashMap<String, String>();

	private View mRootView = null;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		YWLogger.i(TAG, "onCreateView 1");
		// Inflated once: the base wires the views only the first time, so Back from step 2 reuses it.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.extra_ques_edit_frame, container, false);
		}
		return mRootView;
	}

	/**
	 * Relies on getView(), so it can run only after onCreateView has returned a view;
	 * initOnCreated calls it. The append-image slot hides its delete button and opens the picker
	 * through pickClickListener.
	 */
	private void init() {
		mGameTypeLayout = (LinearLayout) getView().findViewById(R.id.question_game_type_layout);
		mGameLayout = (LinearLayout) getView().findViewById(R.id.question_game_layout);
		mGameChildLayout = (LinearLayout) getView().findViewById(R.id.question_game_child_layout);
		mServerLayout = (LinearLayout) getView().findViewById(R.id.question_game_server_layout);
		mGameTypeLayout.setOnClickListener(this);
		mGameLayout.setOnClickListener(this);
		mGameChildLayout.setOnClickListener(this);
		mServerLayout.setOnClickListener(this);

		mGameTypeTextView = (TextView) getView().findViewById(R.id.question_game_type);
		mGameNameTextView = (TextView) getView().findViewById(R.id.question_game);
		mQuesTypeTextView = (TextView) getView().findViewById(R.id.question_game_child_category);
		mGameServerTextView = (TextView) getView().findViewById(R.id.question_game_server);

		mRoleNameEdit = (EditText) getView().findViewById(R.id.question_game_role);
		mQuesTitleEdit = (EditText) getView().findViewById(R.id.question_title);
		mDetailEdit = (EditText) getView().findViewById(R.id.question_content);
		mPhoneEdit = (EditText) getView().findViewById(R.id.question_phone_edit);

		getView().findViewById(R.id.question_next_step).setOnClickListener(this);

		mImageContainer = (LinearLayout) getView().findViewById(R.id.upload_image_layout);
		mAppendImageLayout = (LinearLayout) getView().findViewById(R.id.appeal_append_image);
		mAppendImageLayout.findViewById(R.id.image_upload_del).setVisibility(View.GONE);
		mAppendImageLayout.setOnClickListener(pickClickListener);
	}

	@Override
	public void initRes() {

	}

	@Override
	public void initOnCreated() {
		// Set before init and initImageLayout run. initSelectMap later reads only the first large
		// image URL.
		uploadCountPerTime = 1;
		init();
		initImageLayout();
	}

	@Override
	public void processMessage(final Message msg) {
	}

	@Override
	public void processLoading(final YWViewInfo info) {
		// The reply reaches the base handler from getHandler(), and the loaded data arrives in
		// completeLoading.
		mInfo.tag = 4;
		YWHttpManager.getInstance().getQuesGamesDataFromHttp(mInfo, getHandler());
	}

	@Override
	protected void completeLoading(final Object object) {
		// Unchecked cast: the loaded object must be a list of YWGameDataInfo. Both the list and
		// its titles are stored before super.completeLoading runs.
		mGameList = (ArrayList<YWGameDataInfo>) object;
		mGameTitles = getGameList(mGameList);
		super.completeLoading(object);
	}

	/**
	 * Returns the values of info.types, in the map's iteration order, as strings. A game whose
	 * types map is null or empty gives null, so its type text becomes "" and the type row shows a
	 * toast.
	 */
	private String[] getQuestionStype(final int item) {
		final YWGameDataInfo info = mGameList.get(item);
		if (info.types == null || info.types.size() < 1) {
			return null;
		}
		return arrayObj2Str(info.types.values().toArray());
	}

	/**
	 * mCurrentSelect is the index of the chosen game in mGameList; -1 means nothing is chosen.
	 * Server and type lists are rebuilt for that game.
	 */
	private void initSelect() {
		if (mGameList != null) {
			mServerTitles = getGameServer(mCurrentSelect);
			mQueTypeTitles = getQuestionStype(mCurrentSelect);
			// Choosing a game resets the question type, and the server if shown, to the first
			// entry of that game's lists (empty when it has none).
			if (mCurrentSelect != -1) {
				mQuesTypeTextView.setText(mQueTypeTitles == null ? "" : mQueTypeTitles[0]);
				// Index 0 hides the server row and clears its text, so that game carries no
				// server. Choosing index 2 instead shows the row and fills in that game's first
				// server.
				if (mCurrentSelect == 0) {
					mServerLayout.setVisibility(View.GONE);
					mGameServerTextView.setText("");
				} else {
					mServerLayout.setVisibility(View.VISIBLE);
					mGameServerTextView.setText(mServerTitles == null ? "" : mServerTitles[0]);
				}
			}
		}
	}

	/**
	 * Checks game, role, title and details in that order, and toasts only the first one missing.
	 * Phone, server, type and image are not required.
	 */
	private boolean checkParams() {
		boolean perfect = false;
		if (mCurrentSelect == -1) {
			DialogHelper.showShortToast(getActivity(), R.string.please_select_game);
		} else if (TextUtils.isEmpty(mRoleNameEdit.getText().toString())) {
			DialogHelper.showShortToast(getActivity(), R.string.please_input_role_name);
		} else if (TextUtils.isEmpty(mQuesTitleEdit.getText().toString())) {
			DialogHelper.showShortToast(getActivity(), R.string.please_input_title);
		} else if (TextUtils.isEmpty(mDetailEdit.getText().toString())) {
			DialogHelper.showShortToast(getActivity(), R.string.please_input_content);
		} else {
			perfect = true;
		}
		return perfect;
	}

	private void initSelectMap() {
		// imgUrl is "" when nothing was uploaded. Only the first large URL is sent.
		String uploadUrl = "";
		final List<String> list = mImageHelper.getLargeUrl();
		if (list != null && list.size() >= 1) {
			uploadUrl = mImageHelper.getLargeUrl().get(0);
		}
		mSelectMap.put("imgUrl", uploadUrl);

		// 游戏名
		mSelectMap.put("game_id", mGameList.get(mCurrentSelect).gid);
		mSelectMap.put("game_name", mGameList.get(mCurrentSelect).gname);

		// 区服
		final String serverName = mGameServerTextView.getText().toString();
		final Map<String, Object> serverMap = mGameList.get(mCurrentSelect).servers;
		// district_id starts as null and is then replaced by the map key whose value equals the
		// shown server name. With no match, for example the "" left by game index 0, it stays
		// null. Each server value is cast to String.
		mSelectMap.put("district_id", null);
		for (Iterator<Map.Entry<String, Object>> iter = serverMap.entrySet().iterator(); iter.hasNext();) {
			final Map.Entry<String, Object> entry = iter.next();
			final String key = entry.getKey();
			final String val = (String) entry.getValue();
			if (serverName.equals(val)) {
				mSelectMap.put("district_id", key);
				break;
			}
		}
		mSelectMap.put("district_name", serverName);

		// 游戏类别
		mSelectMap.put("type_id", null);
		final String typeName = mQuesTypeTextView.getText().toString();
		final Map<String, Object> typeMap = mGameList.get(mCurrentSelect).types;
		if (typeMap != null)
		for (Iterator<Map.Entry<String, Object>> iter = typeMap.entrySet().iterator(); iter.hasNext();) {
			final Map.Entry<String, Object> entry = iter.next();
			final String key = entry.getKey();
			final String val = (String) entry.getValue();
			if (typeName.equals(val)) {
				mSelectMap.put("type_id", key);
				break;
			}
		}
		mSelectMap.put("type_name", typeName);
		// 游戏角色，标题，内容
		mSelectMap.put("rolename", mRoleNameEdit.getText().toString());
		mSelectMap.put("title", mQuesTitleEdit.getText().toString());
		mSelectMap.put("content", mDetailEdit.getText().toString());
		mSelectMap.put("telephone", mPhoneEdit.getText().toString());
	}

	@Override
	public void onClick(final View v) {
		// Each pick row opens its dialog only when its list is non-empty. The flag passed (1 game,
		// 2 question type, 3 server, 5 game type) comes back in choiceOnClick.
		switch (v.getId()) {
		case R.id.question_game_child_layout:
			if (StringUtils.isStringArrayEmpty(mQueTypeTitles)) {
				DialogHelper.showShortToast(getActivity(), R.string.please_select_a_question_game);
			} else {
				showSelectDialog(2, mQueTypeTitles, getString(R.string.dialog_select_question_type));
			}
			break;
		case R.id.question_game_type_layout:
			showSelectDialog(5, mGameTypes, getString(R.string.game));
			break;
		case R.id.question_game_layout:
			if (StringUtils.isStringArrayEmpty(mGameTitles)) {
				DialogHelper.showShortToast(getActivity(), R.string.account_no_played_games);
			} else {
				showSelectDialog(1, mGameTitles, getString(R.string.dialog_select_game));
			}
			break;
		case R.id.question_game_server_layout:
			if (StringUtils.isStringArrayEmpty(mServerTitles)) {
				DialogHelper.showShortToast(getActivity(), R.string.please_select_a_question_game);
			} else {
				showSelectDialog(3, mServerTitles, getString(R.string.dialog_select_server));
			}
			break;
		case R.id.question_next_step:
			if (checkParams()) {
				// Reached only after checkParams passes, so mCurrentSelect is a valid game index
				// for the mGameList lookups.
				initSelectMap();
				((APPSelfServiceActivity) getActivity()).changeFrangment(mSelectMap);
			}
			break;
		default:
			break;
		}
	}

	@Override
	void choiceOnClick(final int flag, final int which) {
		switch (flag) {
		case 1:
			mCurrentSelect = which;
			// Runs before the name is shown, so picking a game also resets its type and server
			// texts.
			initSelect();
			mGameNameTextView.setText(mGameTitles[which]);
			break;
		case 2:
			mQuesTypeTextView.setText(mQueTypeTitles[which]);
			break;
		case 3:
			mGameServerTextView.setText(mServerTitles[which]);
			break;
		case 5:
			mGameTypeTextView.setText(mGameTypes[which]);
			break;
		case 6:
			imageChooseItem(which, mCurrentUploadView);
			break;
		default:
			break;
		}
	}
}
