/*
 * Base for app list screens: it finds the shared loading, error, scroll and list views once per
 * view and drives loading through a handler message loop. onCreate calls the subclass's initRes,
 * creates MessageHandler and starts a first load through processLoading; the views and adapter are
 * wired later in onActivityCreated. Messages sent to mHandler are routed by their what code to
 * completeLoading, errorLoading, handlerLoadingNext, handlerRefresh, reLoad or updateListAppState,
 * with other codes passed to processMessage. mInfo holds the page state that every step reads and
 * writes, and scroll callbacks pause and resume the shared image loader.
 */
package com.yw.store.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.yw.store.service.http.YWHttpManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class ListAppFragment extends BaseFragment 
  			implements ISOScrollView.OnScrollChangedListener{

	private static final String TAG = "ListAppFragment";
	/**
	 * Set by the subclass in initRes; completeLoading and handlerRefresh switch on it to choose
	 * between adding all rows at once and adding them page by page.
	 */
	protected byte mResId;
	protected Button mErrorButton;

	protected YWApplication mApplication;
	protected Animation mRotateAnimation;

	/**
	 * Shared page state: pageno and tag are set before a load and read back when the result
	 * message arrives; dataList is the list bound to the adapter.
	 */
	protected YWViewInfo mInfo;
	protected YWAppListAdapter mAppAdapter;
	protected YWLinearLayoutListView mAppListView = null;
	protected ISOScrollView mAppIsoScrollView = null;
	protected View mLoadingView = null;
	protected View mErrorView = null;

	
    /**
     * Non-null while a row-state pass is pending; updateListAppState ignores requests until it is
     * cleared one second after the pass ends.
     */
    protected Thread mUpdateThread;

	/**
	 * View lookups run once per view. Later onActivityCreated calls only restart the loading
	 * animation.
	 */
	private boolean isFirstCreated = true;

    /**
     * Scroll offset of the last handled stop, used to ignore a repeated stop at the same position.
     */
    private int mStopY = 0;
		
	public ListAppFragment() {
		super();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (YWApplication) getActivity().getApplication();
		// Runs before any view exists; the adapter created by initRes here is bound to the list
		// only in initBaseOnCreated.
		initBaseOnCreate();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initBaseOnCreated();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Forces the next view to redo its lookups, since the stored view references belong to the
		// destroyed layout.
		isFirstCreated = true;
	}

	public void firstLoad(YWViewInfo info) {
		// Page 0 with tag 4 is what errorLoading treats as a first load, which shows the error
		// view on failure.
		info.pageno = 0;
		info.tag = 4;
		processLoading();
	}
	
	public void reLoad(YWViewInfo info) {
		info.pageno = 0;
		info.tag = 4;
		processLoading();
	}
	
	public void onFirstReLoadingClick(View view) {
		YWLogger.i(TAG, "onFirstReLoadingClick");
		
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.findViewById(R.id.pp_loading_image).clearAnimation();
			mLoadingView.findViewById(R.id.pp_loading_image).setAnimation(mRotateAnimation);
		}
		mErrorView.setVisibility(View.GONE);		
		
		Message msg = new Message();
		// Code 15 comes back to reLoad after 500 ms, with the loading view left visible meanwhile.
		msg.what = 15;
		mHandler.sendMessageDelayed(msg, 500);
	}
	
	public void onGetMoreClick(View view) {
		mAppIsoScrollView.onReLoadingNext();
	}
	
	private void initBaseOnCreate() {
		YWLogger.i(TAG, "initBaseOnCreate");
		initRes();
		initHandler();
		
		mLoadingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
		mRotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
		
		mInfo = new YWViewInfo();
		mInfo.Loaded = false;
		// dataList must exist before initBaseOnCreated binds it to the adapter.
		mInfo.dataList = new ArrayList<>();
		firstLoad(mInfo);		
	}
	
	private void initBaseOnCreated() {
		YWLogger.i(TAG, "initBaseOnCreated: " + isFirstCreated);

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

		mLoadingView = getView().findViewById(R.id.pp_loading);
		if (mLoadingView != null) {
			mLoadingView.findViewById(R.id.pp_loading_image).clearAnimation();
			mLoadingView.findViewById(R.id.pp_loading_image).setAnimation(mRotateAnimation);
		}
		mErrorView = getView().findViewById(R.id.pp_network_error);

		mAppIsoScrollView = (ISOScrollView) getView().findViewById(R.id.pp_app_iso_scrollview);
		if (mAppIsoScrollView != null) {			
			mAppIsoScrollView.setLayoutInflater(getActivity().getLayoutInflater(), mHandler);
			mAppIsoScrollView.setIsTopUpdate(false);
			mAppIsoScrollView.setVerticalScrollBarEnabled(false);
			mAppIsoScrollView.setTopRefreshListener(this);
			mAppIsoScrollView.setOnScrollChangedListener(this);
		}

		mAppListView = (YWLinearLayoutListView) getView().findViewById(R.id.pp_app_list);
		if (mAppListView != null) {
			mAppListView.setVerticalScrollBarEnabled(false);
			// The adapter is given mInfo.dataList itself, so loaders that fill mInfo feed the
			// list.
			mAppAdapter.initDataList(mInfo.dataList);
			mAppAdapter.setHandler(mHandler);
			mAppListView.setAdapter(mAppAdapter);
		}
		// The subclass hook runs last, once every shared view has been looked up.
		initOnCreated();
	}

	
	private void handleMessage(Message msg) {
		switch (msg.what) {

		case 4:
			YWLogger.i(TAG, " Handler FIRST_COMAPLETE_LOADING.");
			preCompleteLoading(msg);
			completeLoading(msg.obj);
			break;

		case 5:
			YWLogger.i(TAG, " Handler NETWORK_ERROR.");
			errorLoading(msg.obj);
			break;

		case 7:
			YWLogger.i(TAG, " Handler COMPLETE_LOADING_NEXT.");
			handlerLoadingNext(msg.obj);
			break;

		case 6:
			YWLogger.i(TAG, " Handler COMPLETE_REFRESH.");
			prehandlerRefresh(msg);
			handlerRefresh(msg.obj);
			break;

		case 15:
			YWLogger.i(TAG, " Handler RELOAD.");
			reLoad(mInfo);
			break;
			
		case 35:
			updateListAppState();
			break;
		case 36:
			// Code 36 is consumed here and never reaches processMessage.
			break;
		default:
			processMessage(msg);
		}
	}
	

	private void initHandler() {
		mHandler = new MessageHandler(this);
	}


	/**
	 * Holds the fragment weakly, so a queued message does not keep a discarded fragment alive;
	 * messages for a collected fragment are dropped.
	 */
	static class MessageHandler extends Handler {
		private WeakReference<ListAppFragment> mOuter;

		public MessageHandler(ListAppFragment fragment) {
			mOuter = new WeakReference<ListAppFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			ListAppFragment outer = mOuter.get();
			if (outer != null) {
				outer.handleMessage(msg);
			}

		}

	}

	
	public abstract void processLoading();
	public abstract void processMessage(Message msg);
	public abstract void initRes();
	public abstract void initOnCreated();
	

	public void preCompleteLoading(Message msg) {}

	protected void completeLoading(Object object) {
		if (mAppIsoScrollView != null) {
			// Bottom loading stays on only while more pages remain.
			if (mInfo.islast) {
				mAppIsoScrollView.setIsBottomLoad(false);
			} else {
				mAppIsoScrollView.setIsBottomLoad(true);
			}
		}			
		if (mAppListView != null) {
			switch (mResId) {
			// list types whose data is added all at once
			case 4:
			case 9:
			case 10:
			case 19:
			case 21:
			case 23:
			case 25:
			case 28:
				mAppListView.addPageDataAll();
				break;
			case 11:
				mAppListView.addRingCategoryPageData(((YWViewInfo) object).pageno,mHandler);
				break;
			case 12:
				mAppListView.addWPPageData(((YWViewInfo) object).pageno,mHandler);
				break;
			case 26:
				mAppListView.addWPPageDatAll();
				break;
			default:
				// Paged ids read pageno from the message object, which must then be a YWViewInfo.
				mAppListView.addPageData(((YWViewInfo) object).pageno,mHandler);
				break;
			}			
			
			try {
				Thread.sleep(80);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
		}

		// Both the container and its image animation are cleared before hiding the loading view.
		if (mLoadingView != null) {
			mLoadingView.clearAnimation();
			mLoadingView.findViewById(R.id.pp_loading_image).clearAnimation();
			mLoadingView.setVisibility(View.GONE);
		}

	}

	protected void errorLoading(Object object) {
		YWViewInfo info = (YWViewInfo) object;
		// A failed refresh restores the page counter, e.g. pageno 3 with oldPageno 2 becomes
		// pageno 2 and oldPageno 0.
		if (info.tag == 6) {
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
				// A failed next-page load steps the counter back one, e.g. 4 becomes 3, matching
				// the last page that loaded.
				mInfo.pageno--;
				mAppIsoScrollView.onErrorLoadingNextComplete();
			}
		}
	}

	public void prehandlerRefresh(Message msg) {
	}
	
	@Override
	public void handlerRefresh(Object object) {
		if(mAppIsoScrollView != null)
		mAppIsoScrollView.onRefreshComplete();
		
		if(mAppListView != null)
		{
			// These ids rebuild every row; other ids use refreshPage.
			if (mResId == 4
					|| mResId == 23
					|| mResId == 19
					|| mResId == 21
					|| mResId == 10
					|| mResId == 9) {
				mAppListView.refreshPageAll();  
			}else{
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
		int page = ((YWViewInfo) object).pageno;
		
		if (mAppListView != null) {			
			switch(mResId)
			{
				case 11:
					mAppListView.addRingCategoryPageData(((YWViewInfo) object).pageno,mHandler);
					break;
				case 12:
					mAppListView.addWPPageData(((YWViewInfo) object).pageno,mHandler);
					break;
				default:
					mAppListView.addPageData(page,mHandler);
					break;				
			}
			 
		}
		 
		// Runs on a later pass of the handler's looper, after the rows above have been added.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mAppIsoScrollView != null) {
					mAppIsoScrollView.onLoadingNextComplete();
				}
				
				if(mInfo.islast)
					mAppIsoScrollView.setIsBottomLoad(false);
			}
		}, 10);
			
	}
	
	@Override
	public void onListItemClick(View view) {
		YWLogger.i(TAG, "onListItemClick" + view.getId() + "|" + view.getTag());
		View btnView = view.findViewById(R.id.app_item_download_btn);
		// The download button's tag under the pp_app_list_item key holds the item passed to the
		// details dialog.
		Object object = btnView.getTag(R.id.pp_app_list_item);
		
		showDetailsDialog(object);
	}

	
	public void updateListAppState() {
		if (mAppListView != null && mUpdateThread == null) {
			
			// Posted as a Runnable below, so run executes on the handler's looper rather than on a
			// new thread.
			mUpdateThread=new Thread() {
				public void run() {
					
					final int count = mAppListView.getChildCount();
					for (int i = 0; i < count; ++i) {
						View appView = mAppListView.getChildAt(i);
						final YWAppListAdapter.ViewHolder holder = (YWAppListAdapter.ViewHolder) appView.getTag();	
						final byte appState = YWApplication.getAppState((String) holder.appName.getTag(), (String) holder.appSize.getTag());
						
						// The button tag caches the state last drawn; only rows whose state
						// changed are redrawn.
						if (appState != (Byte) holder.appDownload.getTag()){
							// The button is updated through the handler.
							mHandler.post( new Runnable(){
								@Override
								public void run(){
									YWAppListAdapter.setAppDownloadContent(appState, holder.appDownload);
								}
								
							});	
						}

						// Any pending image task for the row is cancelled before reloading from
						// the URL kept in the image view's tag.
						YWHttpManager.getInstance().getImageLoader().cancelDisplayTask(holder.appImage);
						YWHttpManager.getInstance().getImageLoader().loadDrawable((String) holder.appImage.getTag(),holder.appImage,mHandler);						
					}			
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mUpdateThread = null;
						}
					}, 1000);
					
				}		
			};
			
			mHandler.post(mUpdateThread);

		}		
	}
	
	@Override
	public void onScrollViewLoadingSate(boolean bottomLoading) {
	}

	@Override
	public void onScrollChanged(int t, boolean bottomLoading) {
		// Image loading pauses while scrolling and resumes in onScrollStop.
		YWHttpManager.getInstance().getImageLoader().stop();
	}

	protected void handlerItemViewVisible(View child, boolean visible){	}
	
	@Override
	public void onScrollStop(Object object, int t) {
		YWHttpManager.getInstance().getImageLoader().resume();
		if(mAppListView != null && mAppIsoScrollView != null){
			
			if (mStopY == t) {// 重复事件，不执行
				return;
			}
			mStopY = t;		    
	        ISOScrollView scrollview = mAppIsoScrollView;
	        int childCount = mAppListView.getChildCount();
	        // Each row is reported as visible or hidden through handlerItemViewVisible, an empty
	        // hook here for subclasses.
	        for(int i=childCount-1;i>=0;i--){
	        	View childview = mAppListView.getChildAt(i);
	        	
	        	if(scrollview.isChildVisible(childview)){
	        		handlerItemViewVisible(childview,true);
	        	}else{
	        		handlerItemViewVisible(childview,false);
	        	}
	        }
		}else{
			YWLogger.i(TAG, "onScrollStop mAppListView or mAppIsoScrollView is null.");
		}
	}

	@Override
	public void onDestroy() {
		// Drops pending messages and delayed runnables such as the mUpdateThread reset; mHandler
		// is null afterwards, so nothing may post to it.
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
		super.onDestroy();
	}

}
