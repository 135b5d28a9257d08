/*
 * Shows the apps of one category as a paged list fetched over HTTP. The category id given to
 * getInstance is stamped on the shared request info by loadData before each request. The first
 * load, a refresh and the next page all go through loadData, differing only in the tag and page
 * number they set first. The inflated root view is cached and reused across view recreations. Rows
 * load their icon when they become visible and cancel the pending display when hidden.
 */
package com.yw.store.fragactivity.fragment;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.yw.store.R;
import com.yw.store.fragment.ListAppFragment;
import com.yw.store.fragment.adapter.YWAppListAdapter;
import com.yw.store.image.YWLibImageLoader;
import com.yw.store.service.http.YWHttpManager;

public class APPSortListFragment extends ListAppFragment {

	private final static String TAG = "APPSortListFragment";
	private int mSortId;
    private boolean mHasUpdate = false;
	private View rootView = null;//缓存Fragment view  

    /**
     * The id stored here is the category id that loadData puts on every request.
     */
    public static APPSortListFragment getInstance(int sortId){
		APPSortListFragment f = new APPSortListFragment();
		f.mSortId = sortId;
		return f;
	}
    
    @Override
    public void onResume() {
    	super.onResume();
    	// The first resume after creation only sets the flag, and every later resume posts message
    	// 35 after a 1000 ms delay.
    	if(mHasUpdate){
    		getHandler().sendEmptyMessageDelayed(35, 1000);
    	}
    	else {
    		mHasUpdate = true;
    	}

    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.content_app_layout, null);
		} 
		// A cached view can still be attached to its previous container, and Android refuses to
		// add a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	@Override
	public void initOnCreated() {
		// Pulling from the top is off and loading at the bottom is on, so onLoadingNext is the
		// paging path.
		mAppIsoScrollView.setIsTopUpdate(false);
		mAppIsoScrollView.setIsBottomLoad(true);
	}
	
	@Override
	public void initRes() {
		mResId = 8;
		mAppAdapter = new YWAppListAdapter(this,getActivity());
	}

	@Override
	public void processLoading() {
		Log.i(TAG, "processLoading");
		loadData();
	}

	@Override
	public void processMessage(Message msg) {
		// 66: the reply did not parse; it ends the load as a network error does.
		if (msg.what == 66) {
			errorLoading(mInfo);
		}
	}
	
	@Override
	public void onRefresh(Object object){
		// Tag 6 marks a refresh, and the current page is saved before the reset, e.g. page 3
		// becomes oldPageno 3 and pageno 0.
		mInfo.tag = 6;
		mInfo.oldPageno = mInfo.pageno;
		mInfo.pageno = 0;
		loadData();
	}
	
	@Override
	public void onLoadingNext(Object object){
		mInfo.tag = 7;
		// Tag 7 marks the next page, e.g. page 0 becomes 1.
		mInfo.pageno++;
		loadData();
	}

	private void loadData(){
		// The cast keeps only the low 16 bits, so a category id of 40000 would be sent as -25536.
		mInfo.catedoryid = (short) mSortId;
        YWHttpManager.getInstance().getSortListFromHttp(mInfo,getHandler());
	}
	
	@Override
	protected void handlerItemViewVisible(View view, boolean isVisible) {
		ImageView image =  (ImageView) view.findViewById(R.id.app_item_img);
		// The icon URL is read from the image view's tag.
		String url = (String) image.getTag();
		
		if(isVisible){
			// Only icons not already loaded are requested, and hidden rows cancel their pending
			// display so off-screen loads stop.
			if(!haslLoadedImage(image)) {
				YWLibImageLoader.getInstance().loadDrawable(url, image);
			}
		}
		else {
			YWLibImageLoader.getInstance().cancelDisplayTask(image);
		}
		super.handlerItemViewVisible(view, isVisible);
		
	}
	
}
