/*
 * Shows ring search results as a paged list, reusing RingListFragment's loading, handler and list
 * machinery. processLoading resets the shared mInfo request and sends the first keyword search.
 * onLoadingNext bumps the page number and sends the same search again. Results come back through
 * the handler from getHandler(). refreshReLoadingData swaps in a new key and category and restarts
 * the search.
 */
package com.yw.store.fragment;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yw.store.CategoryContants;
import com.yw.store.R;
import com.yw.store.dialogfragment.RingListFragment;
import com.yw.store.fragment.adapter.YWRingListAdapter;
import com.yw.store.service.http.YWHttpManager;

import java.util.concurrent.Future;

public class SearchRingItemFragment extends RingListFragment {

	private static final String TAG = "ToolSearchItemFragment";
    
	private String mKey = "";
	private int mSortId = CategoryContants.RING_ID;
    protected Future<?> mSearchTask;
    private View mRootView = null;
    
    /**
     * The key and sort id go straight into the new instance's fields, and processLoading later
     * copies them into mInfo.
     */
    public static SearchRingItemFragment getInstance(int sortid, String key) {
	    	SearchRingItemFragment fragment = new SearchRingItemFragment();
	    	fragment.mKey = key;
	    	fragment.mSortId = sortid;
		return fragment;
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // The root view is inflated once and reused. A View can have only one parent, so it is
        // detached from any earlier container before being returned; adding it again while still
        // attached would throw.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.extra_search_list, null);
        }
        ViewGroup p = (ViewGroup) mRootView.getParent();
        if (p != null) {
            p.removeView(mRootView);
        }
		
		return mRootView;
	}

	@Override
	public void initOnCreated() {
		// Top refresh is off and bottom loading is on, which matches the empty onRefresh and the
		// paging in onLoadingNext.
		mAppIsoScrollView.setIsTopUpdate(false);
                mAppIsoScrollView.setIsBottomLoad(true);
                
            ViewGroup errorNoRecords = (ViewGroup) mErrorView.findViewById(R.id.error_no_records);
            errorNoRecords.setVisibility(View.VISIBLE);
            // The empty-state layout is reached by child position: index 1 must be an ImageView
            // and index 0 a TextView, or these casts fail.
            ImageView logo = (ImageView) errorNoRecords.getChildAt(1);
            logo.setImageDrawable(getResources().getDrawable(R.drawable.search_no_res_logo));
            TextView txtView = (TextView) errorNoRecords.getChildAt(0);
            txtView.setText("没有搜索到结果哦~"); 
        
	}

	@Override
	public void initRes() {
		
        mResId = 2;
        mAppAdapter = new YWRingListAdapter(this, getActivity());
	}

	@Override
	public void processLoading() {
        mInfo.tag = 4;
        // Paging state is reset before each new search so rows from an earlier key are not mixed
        // in. The int sort id is narrowed to short.
        mInfo.pageno = 0;
        mInfo.Loaded = false;
        mInfo.dataList.clear();
        mInfo.position = 0;
        mInfo.key = mKey;
        mInfo.catedoryid = (short)mSortId;
        mInfo.keytype = 2;
        YWHttpManager.getInstance().searchRingByKeyFromHttp(mInfo, getHandler());
	}
	
    @Override
    protected void completeLoading(Object object) {
        super.completeLoading(object);
    }

	@Override
	public void processMessage(Message msg) {
	}

	@Override
	public void onLoadingNext(Object object) {
	    mInfo.tag = 7;
	    // Only the tag and page number change; the key, category and keytype left in mInfo by
	    // processLoading or refreshReLoadingData are reused.
	    mInfo.pageno = mInfo.pageno + 1;
	    Log.i(TAG, "onLoadingNext search");
	    YWHttpManager.getInstance().searchRingByKeyFromHttp(mInfo, getHandler());
	}

	@Override
	public void onRefresh(Object object) {
	}
	
      public void refreshReLoadingData(int sortId, String keys) {  
        mKey = keys;
        mSortId = sortId;
        // Both the fields and mInfo take the new values, so later page loads search the new key
        // too.
        mInfo.key = keys;
        mInfo.catedoryid = (short)sortId;
        onFirstReLoadingClick(null);
        mAppListView.removeAllViews();
      }

}
