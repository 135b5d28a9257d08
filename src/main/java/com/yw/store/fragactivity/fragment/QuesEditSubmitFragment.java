/*
 * Second step of the question form. It shows a summary of the map that APPSelfServiceActivity
 * returns from getQuesContentMap, and builds a YWSubmitQuestion from the same map. The publish
 * button shows a loading dialog and posts the question from a new thread. mHandler hides the
 * dialog for every reply. Code 64 (success) finishes the activity and sets MainHomeFragment's
 * question update flag. Codes 65 (parse error) and 5 (network error) are only logged.
 */
package com.yw.store.fragactivity.fragment;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.yw.store.R;
import com.yw.store.base.YWLogger;
import com.yw.store.bean.YWSubmitQuestion;
import com.yw.store.fragactivity.APPSelfServiceActivity;
import com.yw.store.fragment.MainHomeFragment;
import com.yw.store.service.http.YWHttpManager;
import com.yw.store.utils.DialogHelper;
import com.yw.store.utils.ImageUtils;
import com.yw.store.utils.SwitchActivity;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Future;

public class QuesEditSubmitFragment extends Fragment {
	private static final String TAG = "QuesEditSubmitFragment";

	private Map<String, String> mQuestionMap = null;

	private Future<?> mFuture = null;

	private YWSubmitQuestion mQuestion;

	private TextView mTitleTextView;
	private TextView mtypeTextView;
	private TextView mGameTextView;
	private TextView mRoleTextView;
	private ImageView mImageView;
	private Button mButton;

	private ProgressDialog mDialog;

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here because init needs both getView() and the hosting activity's map.
		init();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.extra_ques_submit, container, false);
	}

	private void init() {
		mQuestionMap = ((APPSelfServiceActivity) getActivity()).getQuesContentMap();
		mTitleTextView = (TextView) getView().findViewById(R.id.question_submit_title);
		mtypeTextView = (TextView) getView().findViewById(R.id.question_submit_type);
		mGameTextView = (TextView) getView().findViewById(R.id.question_submit_game);
		mRoleTextView = (TextView) getView().findViewById(R.id.question_submit_role);
		mImageView = (ImageView) getView().findViewById(R.id.question_submit_image);
		mButton = (Button) getView().findViewById(R.id.question_submit_btn);
		mButton.setOnClickListener(publishClickListener);

		mTitleTextView.setText(mQuestionMap.get("title"));
		mtypeTextView.setText(mQuestionMap.get("type_name"));
		// String.valueOf and append turn a missing name into "null" rather than failing. Game and
		// district are joined by two spaces.
		mGameTextView.setText(new StringBuilder(String.valueOf(mQuestionMap.get("game_name"))).append("  ").append(
				mQuestionMap.get("district_name")).toString());
		mRoleTextView.setText(mQuestionMap.get("rolename"));

		final String url = mQuestionMap.get("imgUrl");
		mQuestion = new YWSubmitQuestion();

		Bitmap bitmap = null;
		// The image value is read as a local file path. It is attached to the question whenever it
		// is non-empty, even if thumbnail decoding at up to 800 by 800 returns null.
		if (!TextUtils.isEmpty(url)) {
			bitmap = ImageUtils.loadImgThumbnail(url, 800, 800);
			final File imgFile = new File(url);
			mQuestion.extraimg = imgFile;
		}

		// The image view is hidden when there is no path or the bitmap could not be decoded.
		if (bitmap != null) {
			mImageView.setImageBitmap(bitmap);
			mImageView.setVisibility(View.VISIBLE);
		} else {
			mImageView.setVisibility(View.GONE);
		}

		// district_id and type_id may be null when the first step found no matching id.
		mQuestion.game_id = mQuestionMap.get("game_id");
		mQuestion.district_id = mQuestionMap.get("district_id");
		mQuestion.type_id = mQuestionMap.get("type_id");
		mQuestion.title = mQuestionMap.get("title");
		mQuestion.content = mQuestionMap.get("content");
		mQuestion.telephone = mQuestionMap.get("telephone");
		mQuestion.rolename = mQuestionMap.get("rolename");
	}

	/**
	 * A Handler built without a Looper binds to the looper of the thread that constructs the
	 * fragment, so the replies run on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// The loading dialog is dismissed before dispatch, so every reply code closes it,
			// including unlisted ones.
			DialogHelper.hideLoading(mDialog);
			final int what = msg.what;
			switch (what) {
			case 64:
				final Map<String, String> map = (Map<String, String>) msg.obj;
				YWLogger.i(TAG, "post:" + map);
				SwitchActivity.finishActivity(getActivity());
				MainHomeFragment.setUpdateQuestion(true);
				break;
			case 65:
				final String result = (String) msg.obj;
				YWLogger.i(TAG, "post: parse error." + result);
				break;
			case 5:
				YWLogger.i(TAG, "post: net error.");
				break;
			default:
				break;
			}
		}
	};
	private View.OnClickListener publishClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			// Every click creates and shows a new loading dialog in mDialog and starts another
			// posting thread.
			mDialog = DialogHelper.showLoading(getActivity(), getActivity().getString(R.string.submit_ing));
			mDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The returned Future is kept in mFuture. The outcome is delivered as a
					// message to mHandler.
					mFuture = YWHttpManager.getInstance().postSubmitDataToHttp(mQuestion, mHandler);
				}
			}).start();
		}
	};
}
