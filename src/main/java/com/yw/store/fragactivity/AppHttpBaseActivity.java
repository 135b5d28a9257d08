/*
 * Base for screens that load their content over HTTP. After BaseExtraFragmentActivity has set the
 * content view, init calls initRes, builds a main-thread Handler, creates the shared request
 * mInfo, finds the loading and error views, calls initOnCreate and finally firstLoad, which
 * triggers the subclass's processLoading. Replies reach the handler, which sends code 4 to
 * completeLoading, 5 to errorLoading and 15 to reLoad, drops 36 and passes anything else to
 * processMessage. The error view's button shows the spinner again and schedules a reload one
 * second later.
 */
package com.yw.store.fragactivity;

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

public abstract class AppHttpBaseActivity extends
		BaseExtraFragmentActivity {

	protected YWApplication mApplication;

	protected Animation mLoadingAnimation; // 加载动画

	protected Handler mHandler = null;

	protected View mLoadingView = null;
	protected View mErrorView = null;
	protected Button mErrorButton;

	protected YWViewInfo mInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLoadingAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
		this.mApplication = (YWApplication) this.getApplication();

		init();
	}

    protected Animation mRotateAnimation;

	public void firstLoad(YWViewInfo info){
		info.pageno = 0;
		info.tag = 4;
		processLoading();
	}

	public void onFirstReLoadingClick(View view) {
		mLoadingView.setVisibility(View.VISIBLE);
		if (mLoadingView != null) {
			mLoadingView.findViewById(R.id.pp_loading_image).clearAnimation();
			mLoadingView.findViewById(R.id.pp_loading_image).setAnimation(
					mRotateAnimation);
		}
		mErrorView.setVisibility(View.GONE);

		// Code 15 is posted with a 1000 ms delay, so the handler calls reLoad, and through it
		// processLoading, one second after the tap while the spinner shows.
		Message msg = new Message();
		msg.what = 15;
		getHandler().sendMessageDelayed(msg, 1000);
	}

	public void reLoad(YWViewInfo info){
		// Resets the shared mInfo to position 0 and tag 4 before the subclass sends its request
		// again.
		mInfo.position = 0;
		mInfo.tag = 4;
		processLoading();
	}

	public void errorLoading(Object obj) {
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.GONE);
		}
		if (mErrorView != null) {
			mErrorView.setVisibility(View.VISIBLE);
		}
	}
	
	private void initHandler(){
		// A no-argument Handler binds to the looper of the thread that creates it. init runs from
		// onCreate on the main thread, so every branch below may touch views.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case 4:
					completeLoading(msg.obj);
					break;
				case 15:
					reLoad(mInfo);
					break;
				case 5:
					errorLoading(msg.obj);
					break;
				case 36:
					break;
				default:
					processMessage(msg);
					break;
				}
			}
		};
	}

	/**
	 * Subclasses override this to consume the reply and call super so the spinner is stopped and
	 * hidden.
	 */
	protected void completeLoading(Object object) {
		if (mLoadingView != null) {
			mLoadingView.clearAnimation();
			mLoadingView.findViewById(R.id.pp_loading_image).clearAnimation();
			mLoadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Order matters here. initRes runs before mInfo exists, so it must not use mInfo, and
	 * initOnCreate runs before firstLoad, so subclass views are ready when the request goes out.
	 * The layout must contain error_fresh_btn, because it is used directly.
	 */
	private void init() {
		initRes();
		initHandler();
		this.mErrorButton = (Button) findViewById(R.id.error_fresh_btn);
		this.mErrorButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onFirstReLoadingClick(v);
			}
		});
		
		this.mInfo = new YWViewInfo();
		this.mInfo.dataList = new ArrayList<>();
		mRotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
		mLoadingView = findViewById(R.id.pp_loading);
		if (mLoadingView != null) {
			mLoadingView.findViewById(R.id.pp_loading_image).clearAnimation();
			mLoadingView.findViewById(R.id.pp_loading_image).setAnimation(
					mRotateAnimation);
		}
		mErrorView = findViewById(R.id.pp_network_error);
		initOnCreate();
		firstLoad(mInfo);
	}
	
	public Handler getHandler(){
		return mHandler;
	}
	
	public abstract void initRes();
	
	public abstract void initOnCreate();
	
	public abstract void processLoading();
	
	public abstract void processMessage(Message msg);
	
}
