/*
 * Loading scaffold for dialogs that fetch their content. onCreate sets the frameless style,
 * creates a fresh YWViewInfo, runs the initRes hook and the handler setup, then calls firstLoad,
 * which triggers processLoading. Results come back as messages on mHandler, whose what codes route
 * to completion, error, reload, no-load and state-update methods; any other code goes to
 * processMessage. onActivityCreated binds the spinner, error view and retry button on the first
 * pass only, and later passes just restart the spinner. Retry shows the spinner, hides the error
 * view and posts a reload after one second.
 */
package com.yw.store.dialogfragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.yw.platform.log.YWLogger;
import com.yw.store.R;
import com.yw.store.bean.YWViewInfo;

import java.util.ArrayList;

public abstract class CommonDialogFragment extends BaseDialogFragment {

	protected Button mErrorButton;
	protected View mLoadingView = null;
	protected View mErrorView = null;
	protected Thread mUpdateThread;

	protected Animation mRotateAnimation;

	protected YWViewInfo mInfo;
	private boolean isFirstCreated = true;

	public abstract void initRes();

	public abstract void processMessage(Message msg);

	public abstract void processLoading(YWViewInfo info);

	public abstract void initOnCreated();

	public void firstLoad() {
		mInfo.position = 0;
		mInfo.tag = 4;
		processLoading(mInfo);
	}

	public void reLoad(YWViewInfo info) {
		mInfo.position = 0;
		mInfo.tag = 4;
		processLoading(mInfo);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, R.style.fragment_dialog);
		initBaseOnCreate();
	}

	private void initBaseOnCreate() {
		mInfo = new YWViewInfo();
		mInfo.Loaded = false;
		mInfo.dataList = new ArrayList<>();
		mLoadingAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.rotate);
		// initRes runs before firstLoad so subclasses can read their arguments before
		// processLoading uses them. initHandler also runs first, so the handler exists when
		// results arrive.
		initRes();
		initHandler();
		firstLoad();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initBaseOnCreated();
	}

	private void initBaseOnCreated() {
		// On a later onActivityCreated, only the spinner animation is reattached, and only if the
		// loading view is still showing. The views and listeners bound on the first pass are kept.
		if (!isFirstCreated) {
			if (mLoadingView != null && mLoadingView.getVisibility() != View.GONE) {
				mLoadingView.findViewById(R.id.pp_loading_image).clearAnimation();
				mLoadingView.findViewById(R.id.pp_loading_image).setAnimation(mRotateAnimation);
			}
			return;
		}
		isFirstCreated = false;

		mErrorButton = (Button) getView().findViewById(R.id.error_fresh_btn);
		mErrorButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onFirstReLoadingClick(v);
			}
		});
		mInfo.dataList = new ArrayList<>();
		mRotateAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.rotate);
		mLoadingView = (View) getView().findViewById(R.id.pp_loading);
		if (mLoadingView != null) {
			mLoadingView.findViewById(R.id.pp_loading_image).clearAnimation();
			mLoadingView.findViewById(R.id.pp_loading_image).setAnimation(mRotateAnimation);
		}
		mErrorView = (View) getView().findViewById(R.id.pp_network_error);

		initOnCreated();
	}

	private void initHandler() {
		mHandler = new Handler() {
			@Override
			@SuppressLint({ "HandlerLeak", "HandlerLeak", "HandlerLeak" })
			public void handleMessage(android.os.Message msg) {
				YWLogger.i("detailsDialog" ,"handleMessage:"+msg.what);
				switch (msg.what) {
				// Completion first hands the whole message to the preCompleteLoading hook, then
				// its obj to completeLoading. Code 15 is the one onFirstReLoadingClick posts.
				case 4:
					preCompleteLoading(msg);
					completeLoading(msg.obj);
					break;
				case 5:
					errorLoading(msg.obj);
					break;
				case 15:
					reLoad((YWViewInfo) msg.obj);
					break;
				case 125:
					noNeedLoading();
					break;
				case 126:
					updateFragmentState();
					break;
				default:
					processMessage(msg);
					break;
				}
			}
		};
	}

	public void updateFragmentState() {
	}

	public void preCompleteLoading(Message msg) {

	}

	protected void completeLoading(Object object) {
		if (mLoadingView != null) {
			mLoadingView.clearAnimation();
			mLoadingView.findViewById(R.id.pp_loading_image).clearAnimation();
			mLoadingView.setVisibility(View.GONE);
		}
	}

	public void onFirstReLoadingClick(View view) {
		mLoadingView.setVisibility(View.VISIBLE);
		if (mLoadingView != null) {
			mLoadingView.findViewById(R.id.pp_loading_image).clearAnimation();
			mLoadingView.findViewById(R.id.pp_loading_image).setAnimation(mRotateAnimation);
		}
		mErrorView.setVisibility(View.GONE);
		// The reload message is posted with a one-second delay. When handled, it calls reLoad,
		// which resets position to 0 and tag to 4 and runs processLoading again.
		Message msg = new Message();
		msg.what = 15;
		mHandler.sendMessageDelayed(msg, 1000);
	}

	public void errorLoading(Object obj) {
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.GONE);
		}
		if (mErrorView != null) {
			mErrorView.setVisibility(View.VISIBLE);
		}
	}

	public void noNeedLoading() {
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.GONE);
		}
		if (mErrorView != null) {
			mErrorView.setVisibility(View.GONE);
		}
	}
}
