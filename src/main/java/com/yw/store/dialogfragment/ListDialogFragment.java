/*
 * Provides a paged list dialog base. onCreate builds the handler, animations and a fresh
 * YWViewInfo, then starts the first load through the subclass's processLoading. onActivityCreated
 * wires the loading, error, scroll and list views once. Results arrive as messages on mHandler,
 * and the what code selects the completion method. mInfo is the shared paging state: pageno, tag
 * and islast decide which page is added and whether bottom loading stays enabled.
 */
package com.yw.store.dialogfragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.yw.store.R;
import com.yw.store.YWApplication;
import com.yw.store.base.YWLogger;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.fragment.adapter.YWAppListAdapter;
import com.yw.store.frame.ISOScrollView;
import com.yw.store.frame.YWLinearLayoutListView;

import java.util.ArrayList;

public abstract class ListDialogFragment extends BaseDialogFragment implements
		ISOScrollView.ISOListListener {
	private static final String TAG = "ListDialogFragment";
	protected YWLinearLayoutListView mAppListView = null;

	protected ISOScrollView mAppIsoScrollView = null;

	/* 加载动画 */
	protected View mLoadingView = null;

	/* 网络异常 */
	protected View mErrorView = null;

	/* 异常重试 */
	protected Button mErrorButton;

	protected YWApplication mApplication;

	protected YWViewInfo mInfo;

	protected Thread mUpdateThread;

	/**
	 * Chosen by the subclass in initRes; completeLoading and handlerRefresh switch on it to choose
	 * between filling the whole list and filling one page.
	 */
	protected byte mResId;

	protected YWAppListAdapter mAppAdapter;

	protected Animation mRotateAnimation;

	/**
	 * Lets initBaseOnCreated wire the views only on the first onActivityCreated; later calls only
	 * restart the spinner.
	 */
	private boolean isFirstCreated = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (YWApplication) mAttachActivity.getApplication();
		initBaseOnCreate();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initBaseOnCreated();
	}

	/**
	 * Resets paging to page 0 with tag 4, the tag errorLoading treats as a first-load failure,
	 * before the subclass issues the request.
	 */
	public void firstLoad(YWViewInfo info) {
		info.pageno = 0;
		info.tag = 4;
		processLoading();
	}

	/**
	 * Same reset as firstLoad; reached from the retry button through message 15.
	 */
	public void reLoad(YWViewInfo info) {
		info.pageno = 0;
		info.tag = 4;
		processLoading();
	}

	/**
	 * Shows the spinner and hides the error view, then posts message 15 after 500 ms, so the
	 * handler calls reLoad(mInfo) with the spinner already visible.
	 */
	public void onFirstReLoadingClick(View v) {
		mLoadingView.setVisibility(View.VISIBLE);
		if (mLoadingView != null) {
			mLoadingView.findViewById(R.id.pp_loading_image).clearAnimation();
			mLoadingView.findViewById(R.id.pp_loading_image).setAnimation(
					mRotateAnimation);
		}

		mErrorView.setVisibility(View.GONE);
		Message msg = new Message();
		msg.what = 15;
		mHandler.sendMessageDelayed(msg, 500);
	}

	public void onGetMoreClick(View v) {
		mAppIsoScrollView.onReLoadingNext();
	}

	public abstract void initRes();

	/**
	 * Order matters: initRes must supply mResId and mAppAdapter, and the handler must exist before
	 * firstLoad so the request started by processLoading has a handler to report to.
	 */
	private void initBaseOnCreate() {
		initRes();
		initHandler();
		mLoadingAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.rotate);
		mRotateAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.rotate);

		mInfo = new YWViewInfo();
		mInfo.Loaded = false;
		mInfo.dataList = new ArrayList<>();

		firstLoad(mInfo);

	}

	private void initBaseOnCreated() {
		if (isFirstCreated) {
			isFirstCreated = false;

			mErrorButton = (Button) getView().findViewById(R.id.error_fresh_btn);
			mErrorButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onFirstReLoadingClick(v);
				}
			});
			mLoadingView = getView().findViewById(R.id.pp_loading);
			if (mLoadingView != null) {
				mLoadingView.findViewById(R.id.pp_loading_image).clearAnimation();
				mLoadingView.findViewById(R.id.pp_loading_image).setAnimation(
						mRotateAnimation);

			}
			mErrorView = getView().findViewById(R.id.pp_network_error);

			mAppIsoScrollView = (ISOScrollView) getView().findViewById(
					R.id.pp_app_iso_scrollview);
			if (mAppIsoScrollView != null) {
				mAppIsoScrollView.setLayoutInflater(getActivity().getLayoutInflater(),
						mHandler);
				mAppIsoScrollView.setIsTopUpdate(false);
				mAppIsoScrollView.setVerticalScrollBarEnabled(false);
				mAppIsoScrollView.setTopRefreshListener(this);
			}

			mAppListView = (YWLinearLayoutListView) getView().findViewById(R.id.pp_app_list);
			if (mAppListView != null) {
				mAppListView.setVerticalScrollBarEnabled(false);
				// mAppAdapter must already be set by initRes; it is bound to mInfo.dataList and
				// the handler before being attached.
				mAppAdapter.initDataList(mInfo.dataList);
				mAppAdapter.setHandler(mHandler);
				mAppListView.setAdapter(mAppAdapter);
			}

			initOnCreated();
		} else {
			// On later calls the views found earlier are reused, and the spinner animation is
			// reattached only while the loading view is still shown.
			if (mLoadingView != null && mLoadingView.getVisibility() != View.GONE) {
				mLoadingView.findViewById(R.id.pp_loading_image).clearAnimation();
				mLoadingView.findViewById(R.id.pp_loading_image).setAnimation(
						mRotateAnimation);
			}
		}
	}

	public abstract void initOnCreated();

	private void initHandler() {
		// Unlisted codes go to the subclass through processMessage; code 36 is swallowed, so it
		// never reaches processMessage.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 4:
					YWLogger.i(TAG, " Handler FIRST_COMAPLETE_LOADING.");
					preCompleteLoading(msg);
					completeLoading(msg.obj);
					break;
				case 6:
					YWLogger.i(TAG, " Handler COMPLETE_REFRESH.");
					prehandlerRefresh(msg);
					handlerRefresh(msg.obj);
					break;
				case 7:
					YWLogger.i(TAG, " Handler COMPLETE_LOADING_NEXT.");
					handlerLoadingNext(msg.obj);
					break;
				case 5:
					YWLogger.i(TAG, " Handler NETWORK_ERROR.");
					errorLoading(msg.obj);
					break;
				case 15:
					YWLogger.i(TAG, " Handler RELOAD.");
					reLoad(mInfo);
					break;
				case 36:
					// intentionally ignored here
					break;
				default:
					processMessage(msg);
					break;
				}
			}
		};

	}

	public abstract void processLoading();

	public abstract void processMessage(Message msg);

	/**
	 * Hook that runs before completeLoading; empty by default.
	 */
	public void preCompleteLoading(Message msg) {

	}

	public void prehandlerRefresh(Message msg) {

	}

	/**
	 * Re-enables bottom paging unless mInfo.islast, then fills the list. The listed mResId values
	 * add all data, 26 uses its own bulk method, and any other value adds only the page in object;
	 * for example, mResId 8 with pageno 2 calls addPageData(2, mHandler). The loading view is
	 * hidden last.
	 */
	protected void completeLoading(Object object) {
		if (mAppIsoScrollView != null) {
			if (mInfo.islast) {
				mAppIsoScrollView.setIsBottomLoad(false);
			} else {
				mAppIsoScrollView.setIsBottomLoad(true);
			}
		}

		if (mAppListView != null) {
			switch (mResId) {
			case 4:
			case 9:
			case 10:
			case 21:
			case 23:
			case 25:
			case 28:
				mAppListView.addPageDataAll();
				break;
			case 26:
				mAppListView.addWPPageDatAll();
				break;
			default:
				mAppListView.addPageData(((YWViewInfo) object).pageno, mHandler);
				break;
			}

			// Pauses the calling thread for 80 ms after the list is filled and before the spinner
			// is hidden.
			try {
				Thread.sleep(80);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (mLoadingView != null) {
			mLoadingView.clearAnimation();
			mLoadingView.findViewById(R.id.pp_loading_image).clearAnimation();
			mLoadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Branches on the request's tag. Refresh (6) restores the earlier page and ends the scroll
	 * view's refresh, first load (4) replaces the spinner with the error view and its retry
	 * button, and next page (7) ends the bottom loading state. Other tags do nothing.
	 */
	protected void errorLoading(Object object) {
		YWViewInfo info = (YWViewInfo) object;
		if (info.tag == 6) {
			// restore the page number from before the failed refresh
			info.pageno = info.oldPageno;
			info.oldPageno = 0;
			if (mAppIsoScrollView != null) {
				mAppIsoScrollView.onErrorRefresh();
			}
		} else if (info.tag == 4) {
			if (mAppIsoScrollView != null) {
				if (mLoadingView != null) {
					mLoadingView.setVisibility(View.GONE);
				}
				if (mErrorView != null) {
					mErrorView.setVisibility(View.VISIBLE);
				}
			}
		} else if (info.tag == 7) {
			if (mAppIsoScrollView != null) {
				mAppIsoScrollView.onErrorLoadingNextComplete();
			}
		}

	}

	@Override
	public void handlerRefresh(Object object) {
		if (mAppIsoScrollView != null) {
			mAppIsoScrollView.onRefreshComplete();
		}

		// Only these mResId values reload the whole list; the others refresh the current page.
		if (mAppListView != null) {
			if (mResId == 4 || mResId == 23
					|| mResId == 21
					|| mResId == 10
					|| mResId == 9) {
				mAppListView.refreshPageAll();
			} else {
				mAppListView.refreshPage();
			}
		}

		if (mInfo.islast) {
			mAppIsoScrollView.setIsBottomLoad(false);
		} else {
			mAppIsoScrollView.setIsBottomLoad(true);
		}
	}

	@Override
	public void handlerLoadingNext(Object object) {
		// Read before the delayed post, so the page added matches this response.
		final int page = ((YWViewInfo) object).pageno;

		if (mAppListView != null) {
			mAppListView.addPageData(page, mHandler);
		}

		// After 200 ms, ends the bottom loading indicator and turns bottom loading off on the last
		// page; it is not turned back on here.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mAppIsoScrollView != null) {
					mAppIsoScrollView.onLoadingNextComplete();
				}

				if (mInfo.islast) {
					mAppIsoScrollView.setIsBottomLoad(false);
				}
			}
		}, 200);
	}

}
