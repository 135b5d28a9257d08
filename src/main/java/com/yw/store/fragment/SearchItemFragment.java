/*
 * Search results for one key, fetched page by page through YWHttpManager.getSearchDataFromHttp
 * into the shared mInfo. processLoading resets mInfo for a fresh first page, and onLoadingNext
 * asks for the following page with the same key and category.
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

import com.yw.store.R;
import com.yw.store.fragment.adapter.YWAppListAdapter;
import com.yw.store.service.http.YWHttpManager;

import java.util.concurrent.Future;

public class SearchItemFragment extends ListAppFragment {
	private static final String TAG = "SearchItemFragment";
	private String mKey = "";
	private View mRootView = null;
	protected Future<?> mSearchTask;

	
	public static SearchItemFragment getInstance(String key) {
		SearchItemFragment fragment = new SearchItemFragment();
		fragment.mKey = key;
		return fragment;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.extra_search_list, null);
        } 
    	ViewGroup parent = (ViewGroup) mRootView.getParent();
		if(parent != null){
			parent.removeView(mRootView);
		}
        return mRootView;
    }
    
	@Override
	public void initOnCreated() {
		
		ViewGroup mParent = null;
		// Shows the no-result logo and text inside mErrorView; the layout must hold the text as
		// child 0 and the image as child 1.
		mParent = (ViewGroup)mErrorView.findViewById(R.id.error_no_records);
		mParent.setVisibility(View.VISIBLE);
		ImageView image = (ImageView)mParent.getChildAt(1);
		image.setImageDrawable(getResources().getDrawable(R.drawable.search_no_res_logo));
		((TextView)mParent.getChildAt(0)).setText("没有搜索到结果哦~");
		
	}

	@Override
	public void initRes() {
		mResId = 2;
		mAppAdapter = new YWAppListAdapter(this, getActivity());
	}

	@Override
	public void processLoading() {
		// Every call starts over: page 0, not loaded, an empty list, position 1, the fragment's
		// key and category 39. Repeated calls therefore never append to old results.
		mInfo.tag = 4;
		mInfo.pageno = 0;
		mInfo.Loaded = false;
		mInfo.dataList.clear();
		mInfo.position = 1;
		mInfo.key = mKey;
		mInfo.catedoryid = 39;
		YWHttpManager.getInstance().getSearchDataFromHttp(mInfo, mHandler);
	}

	@Override
	protected void completeLoading(Object object) {
		super.completeLoading(object);
	}

	@Override
	public void processMessage(Message msg) {

	}

	public void onLoadingNext(Object object) {
		// Keeps the key and category that processLoading put into mInfo and only advances the
		// page, so it relies on processLoading having run first.
		mInfo.tag = 7;
		mInfo.pageno ++;
		Log.i(TAG, "onLoadingNext search");
		YWHttpManager.getInstance().getSearchDataFromHttp(mInfo, mHandler);
	}

}
