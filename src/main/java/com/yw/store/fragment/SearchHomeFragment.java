/*
 * Search home screen showing hot search keys in a grid, six per page, with a button that steps
 * through the pages. processLoading requests the keys under the key "search_tag". completeLoading
 * keeps the full list, builds a new adapter for page 0 and binds it, and onClick advances the page
 * and refills that adapter. A tapped key opens either a category list or an app detail screen,
 * depending on its keyType.
 */
package com.yw.store.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.yw.store.R;
import com.yw.store.adapter.YWSearchHotKeyAdapter;
import com.yw.store.animation.AnimationController;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.fragactivity.AppSortListActivity;
import com.yw.store.service.http.YWHttpManager;
import com.yw.store.utils.SwitchActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchHomeFragment extends CommonAppFragment implements View.OnClickListener {

	private View mRootView = null;
	private GridView mHotKeysGridview;
	private TextView mChange;
	/**
	 * Keys per grid page: page n shows list entries n*6 through n*6+5.
	 */
	private static final int PAGE_ITEMS_COUNT = 6;
	
	// 搜索热词列表
	private List<Map<String,Object>> mKeyList;
	private YWSearchHotKeyAdapter mAdapter;
	/**
	 * Stays -1 until completeLoading sets it to 0; onClick does nothing before then because
	 * mKeyList is still null.
	 */
	private int mCurrentItem = -1;
	AnimationController animationController = new AnimationController();

	public static SearchHomeFragment getInstance() {
		SearchHomeFragment fragment = new SearchHomeFragment();
		return fragment;
	}
	
	/**
	 * Reads the map stored as the tapped view's tag. keyType "2" opens AppSortListActivity with
	 * the title and category id, and "1" opens the detail screen for appId. Any other type, or a
	 * missing tag, is ignored.
	 */
	protected View.OnClickListener ItemListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Object object =  view.getTag();
			if (object != null) {	
				Map<String,Object> data = (Map<String, Object>) object;
				String type = (String) data.get("keyType");
				if("2".equals(type)){
					Intent intent = new Intent();
					intent.putExtra("name", (String)data.get("title"));
					intent.putExtra("id", (String)data.get("keyCategoryId"));
					intent.setClass(getActivity(), AppSortListActivity.class);
					SwitchActivity.startSecondLevelActivity(getActivity(), intent);
				}else if("1".equals(type)){
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("appName", (String)data.get("title"));
					map.put("appId", (String)data.get("appId"));
					map.put("appCategoryId", (String)data.get("keyCategoryId"));
					SwitchActivity.startDetailActivity(getActivity(), map);
				}
			}
		}
	};
	
	/**
	 * Copies up to six entries starting at mCurrentItem*6 and stops at the end of the list; with
	 * 14 keys, page 2 yields only entries 12 and 13.
	 */
	private List<Map<String,Object>> initData(){
		List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
		Map<String,Object> keyItem;
		int index = mCurrentItem * PAGE_ITEMS_COUNT;
		for (int i = 0; i < PAGE_ITEMS_COUNT; i++) {
			if(mKeyList.size() <= (index+i) ){
				break;
			}
			keyItem = mKeyList.get(index+i);
			data.add(keyItem);
		}
		return data;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.ystore_search_home, null);
		} 
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if(parent != null){
			parent.removeView(mRootView);
		}
		return mRootView;
	}

	@Override
	public void initRes() {
		
	}

	@Override
	public void initOnCreated() {
		mHotKeysGridview  = (GridView)getView().findViewById(R.id.search_home_gridview);
		mChange = (TextView)getView().findViewById(R.id.search_home_change);
		mChange.setOnClickListener(this);
	}

	@Override
	public void processMessage(Message msg) {
		
	}

	@Override
	public void processLoading(YWViewInfo info) {
		mInfo.tag = 4;
		mInfo.key = "search_tag";
		YWHttpManager.getInstance().getHotKeysFromHttp(mInfo, getHandler());
	}

	protected void completeLoading(Object object){
		YWViewInfo info = (YWViewInfo) object;
			mKeyList = info.dataList;
		    mCurrentItem = 0;
		    mAdapter = new YWSearchHotKeyAdapter(getActivity(), ItemListener);
		    mAdapter.initDataList(initData());
		    mHotKeysGridview.setAdapter(mAdapter);
		    mAdapter.notifyDataSetChanged();
			
		super.completeLoading(object);
	}

	@Override
	public void onClick(View v) {
		if(v == mChange && mKeyList != null){
			// Cycles through pages 0, 1 and 2 only. A page that would start past the end of the
			// list is not shown but still counts: with 8 keys, page 2 starts at 12, so the grid
			// keeps page 1 and the next tap goes back to page 0.
			mCurrentItem = (mCurrentItem + 1) %3;
			if(mKeyList.size() > (mCurrentItem * PAGE_ITEMS_COUNT)){
				animationController.fadeOut(mHotKeysGridview, 1000, 200);
				mAdapter.initDataList(initData());
				mAdapter.notifyDataSetChanged();
				animationController.fadeIn(mHotKeysGridview, 1000, 200);
			}
		}
	}
}
