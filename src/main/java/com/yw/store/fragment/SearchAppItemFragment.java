/*
 * Search result list for one key within one category, fetched through
 * YWHttpManager.getSearchDataFromHttp. The key and category live in fields, and loadData copies
 * them into mInfo on every request. That lets refreshReLoadingData swap both and reload the list
 * without a new fragment.
 */
package com.yw.store.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yw.store.CategoryContants;
import com.yw.store.R;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.fragment.adapter.YWAppListViewAdapter;
import com.yw.store.service.http.YWHttpManager;

public class SearchAppItemFragment extends ListViewFragment {

	private String mKey = "";
	private int mSortId = CategoryContants.GAME_FIRST_LEVEL_ID;
	private boolean mHasUpdate = false;
	private View rootView = null;

	public static SearchAppItemFragment getInstance(int sortId, String key) {
		SearchAppItemFragment fragment = new SearchAppItemFragment();
		fragment.mKey = key;
		fragment.mSortId = sortId;
		return fragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first resume only sets the flag; each later resume posts message 35 to the handler
		// after one second.
		if (mHasUpdate) {
			getHandler().sendEmptyMessageDelayed(35, 1000);
		} else
			mHasUpdate = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.ystore_listview_refresh_listview, null);
		} 
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if(parent != null){
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	protected void initRes() {
		mResId = 2;
		mAppAdapter = new YWAppListViewAdapter(this, getActivity(), mInfo);
	}

	@Override
	protected void initOnCreated() {
		ViewGroup mParent = null;
		ViewGroup view = (ViewGroup) getView().findViewById(R.id.pp_network_error);
		mParent = (ViewGroup) view.findViewById(R.id.error_no_records);
		mParent.setVisibility(View.VISIBLE);
		// The no-records layout must hold its text as child 0 and its image as child 1.
		ImageView image = (ImageView) mParent.getChildAt(1);
		image.setImageDrawable(getResources().getDrawable(R.drawable.search_no_res_logo));
		((TextView) mParent.getChildAt(0)).setText("没有搜索到结果哦~");
		
	}

	@Override
	protected void processMessage(Message msg) {

	}

	@Override
	protected void processLoading(YWViewInfo info) {
		if (!info.Loaded) {
			info.Loaded = true;
			info.pageno = 0;
			info.tag = 4;
			if (mAppListView != null)
				mAppListView.firstLoadingStart();
			
		}
		loadData();
	}

	private void loadData() {
		mInfo.key = mKey;
		// The cast keeps only the low 16 bits, so ids above 32767 wrap; for example, 40000 becomes
		// -25536.
		mInfo.catedoryid = (short) mSortId;
		YWHttpManager.getInstance().getSearchDataFromHttp(mInfo, mHandler);
	}

	/**
	 * The new key and category go into the fields, so later loadData calls keep them, and into
	 * mInfo directly for this reload.
	 */
	public void refreshReLoadingData(int sortId,String key) {
		mKey = key;
		mSortId = sortId;
		mInfo.key = key;
		mInfo.catedoryid = (short) sortId;
		// drops a next page of the old key that was loaded ahead and not shown yet
		mInfo.dataList.clear();
		refreshChangeDataSource();
	}

}
