package com.yw.store.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.yw.store.R;
import com.yw.store.YWApplication;
import com.yw.store.bean.YWViewInfo;

import java.util.ArrayList;

/**
 * Base for fragments that load data off the UI thread and get results back as messages on
 * mHandler. Subclasses supply initRes, initOnCreated, processLoading and processMessage.
 */
public abstract class CommonAppFragment extends BaseFragment {

	/* variable */
	protected YWViewInfo mInfo = new YWViewInfo();
	// reload error button
	protected Button mErrorButton;
	// loading animation
	protected Animation mRotateAnimation;
	protected YWApplication mApplication;
	protected Thread mUpdateThread;
	protected View mLoadingView = null, mErrorView = null;
	protected boolean mHasUpdate = false;

	private boolean isFirstCreated = true;

	/**
	 * First load.
	 */
	public void firstLoad() {
		// A first load always starts from position 0 with tag 4.
		mInfo.position = 0;
		mInfo.tag = 4;
		processLoading(mInfo);
	}

	/**
	 * Re load.
	 * 
	 * @param info
	 *            the info
	 */
	public void reLoad(YWViewInfo info) {
		mInfo.position = 0;
		mInfo.tag = 4;
		processLoading(mInfo);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (YWApplication) getActivity().getApplication();
		initBaseOnCreate();
	}

	/**
	 * Inits the base on create.
	 */
	private void initBaseOnCreate() {
		// initRes and the handler must exist before firstLoad, because processLoading may use
		// subclass resources and post results right away.
		initRes();
		initHandler();

		mLoadingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
		mRotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
		
		// Each onCreate replaces mInfo with an empty, unloaded instance that has an empty data
		// list.
		mInfo = new YWViewInfo();
		mInfo.Loaded = false;
		mInfo.dataList = new ArrayList<>();

		firstLoad();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initBaseOnCreated();
	}

	/**
	 * Inits the base on created.
	 */
	private void initBaseOnCreated() {

		// onActivityCreated may run more than once for the same view. The error button and views
		// are wired once per view, so later calls only restart the spinner.
		if (!isFirstCreated) {
			// restart the loading animation when the view is recreated
			if (mLoadingView != null && mLoadingView.getVisibility() != View.GONE) {
				mLoadingView.findViewById(R.id.pp_loading_image).clearAnimation();
				mLoadingView.findViewById(R.id.pp_loading_image).setAnimation(mRotateAnimation);
			}
			return;
		} else {
			isFirstCreated = false;
		}

		// These views are looked up before initOnCreated so the subclass can use mErrorView and
		// mLoadingView there.
		mErrorButton = (Button) getView().findViewById(R.id.error_fresh_btn);
		mErrorButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onFirstReLoadingClick(v);
			}
		});

		mLoadingView = (View) getView().findViewById(R.id.pp_loading);
		if (mLoadingView != null) {
			mLoadingView.findViewById(R.id.pp_loading_image).clearAnimation();
			mLoadingView.findViewById(R.id.pp_loading_image).setAnimation(mRotateAnimation);
		}

		mErrorView = (View) getView().findViewById(R.id.pp_network_error);

		initOnCreated();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		isFirstCreated = true;
	}

	/**
	 * Inits the handler.
	 */
	private void initHandler() {
		// Message codes: 4 load done, 5 error page, 6 refresh, 7 next page, 15 retry, 125 nothing
		// to load, 126 state update. Any other code goes to processMessage.
		mHandler = new Handler() {
			@Override
			@SuppressLint({ "HandlerLeak", "HandlerLeak", "HandlerLeak" })
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 4: {
					// The preCompleteLoading hook runs before the loading view is hidden.
					preCompleteLoading(msg);
					completeLoading(msg.obj);

					break;
				}
				case 5:
					/* error page */
					errorLoading(msg.obj);
					break;
				case 6:
					handlerRefresh(msg.obj);
					break;
				case 7:
					handlerLoadingNext(msg.obj);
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

	/**
	 * Inits the on created.
	 */
	public abstract void initOnCreated();

	/**
	 * Inits the res.
	 */
	public abstract void initRes();

	/**
	 * Update fragment state.
	 */
	public void updateFragmentState() {

	}

	/**
	 * Process loading.
	 * 
	 * @param info
	 *            the info
	 */
	public abstract void processLoading(YWViewInfo info);

	/**
	 * Pre complete loading.
	 * 
	 * @param msg
	 *            the msg
	 */
	public void preCompleteLoading(Message msg) {
	}

	/**
	 * Complete loading.
	 * 
	 * @param object
	 *            the object
	 */
	protected void completeLoading(Object object) {
		// Overrides should call this to hide the loading view and stop its spinner.
		if (mLoadingView != null) {
			mLoadingView.clearAnimation();
			mLoadingView.findViewById(R.id.pp_loading_image).clearAnimation();
			mLoadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * On first re loading click.
	 * 
	 * @param view
	 *            the view
	 */
	public void onFirstReLoadingClick(View view) {
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.findViewById(R.id.pp_loading_image).clearAnimation();
			mLoadingView.findViewById(R.id.pp_loading_image).setAnimation(mRotateAnimation);
		}
		if (mErrorView != null) {
			mErrorView.setVisibility(View.GONE);
		}

		// The retry is sent after 1000 ms, so the loading view is on screen before reLoad runs.
		Message msg = new Message();
		msg.what = 15;
		mHandler.sendMessageDelayed(msg, 1000);
	}

	/**
	 * Error loading.
	 * 
	 * @param obj
	 *            the obj
	 */
	public void errorLoading(Object obj) {
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.GONE);
		}
		if (mErrorView != null) {
			mErrorView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * No need loading.
	 */
	public void noNeedLoading() {
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.GONE);
		}
		if (mErrorView != null) {
			mErrorView.setVisibility(View.GONE);
		}
	}

	/**
	 * Process message.
	 * 
	 * @param msg
	 *            the msg
	 */
	public abstract void processMessage(Message msg);

}
