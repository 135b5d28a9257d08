/*
 * Runs the ring search screen, which hosts one SearchRingItemFragment in R.id.search_container,
 * built from the sort id and key given to getInstance. Each search reloads that child with the new
 * key and stores the key under type "ring" through mDbHelper. An empty typed key falls back to the
 * current hot word, and when both are empty nothing is searched or stored. Hot words are requested
 * over HTTP with tag 121 and key "page_head", and the results go to mKeyHandler.
 */
package com.yw.store.fragactivity.fragment;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.yw.store.CategoryContants;
import com.yw.store.R;
import com.yw.store.fragactivity.RingDownloadEditActivity;
import com.yw.store.fragment.SearchRingItemFragment;
import com.yw.store.service.http.YWHttpManager;
import com.yw.store.utils.SwitchActivity;

/**
 * 
 * 类描述：有声
 *
 */
public class SearchRingFragment extends SearchBaseFragment {
	
	private SearchRingItemFragment mSearchItemFragment = null;
	
	private String mKey = "";
	
	private int mSortId = CategoryContants.RING_ID;
	
	/**
	 * Fields are set directly on the new instance rather than through a Bundle, so they fall back
	 * to their initial values if Android recreates the fragment.
	 */
	public static SearchRingFragment getInstance(int sortId,String key) {
		
		SearchRingFragment fragment = new SearchRingFragment();
		
		fragment.mKey = key;
		
		fragment.mSortId = sortId;
		
		return fragment;
	}

	@Override
	void initOnCreate() {
		mInfo.keytype = 2;
		mSearchTextFormat = getResources().getString(R.string.search_bar_default_ring_format);
	}

	@Override
	public void initHomeFragment() {
		// The child fragment is created once and then reused, but each call still adds it in a new
		// transaction.
		if(null == mSearchItemFragment) {
			mSearchItemFragment = SearchRingItemFragment.getInstance(mSortId, mKey);
		}
		
		mFragmentManager.beginTransaction().add(R.id.search_container,mSearchItemFragment).commit();
	}

	@Override
	public void initSearchItemFragment(String key) {
		// initHomeFragment must have run first, so that mSearchItemFragment is not null here.
		mKey = key;
		mSearchItemFragment.refreshReLoadingData(mSortId,mKey);
	}

	@Override
	public void processSearch() {
		String key = getSearchKey();
		if(key.length() == 0) {
			key = getCurrentHotword();
			if(key.length() == 0)
				return ;
		}
		
		initSearchItemFragment(key);
		String type = "ring";
		mDbHelper.insert(type, key);
	}

	@Override
	public void processMessage(Message msg) {
		int what = msg.what;
	}

	@Override
	void processSearch(String key) {
		initSearchItemFragment(key);
		String type = "ring";
		mDbHelper.insert(type, key);
	}
	
	/*
	 * 点击后打开铃声下载编辑页面
	 */
	private View.OnClickListener mRightListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			SwitchActivity.startSecondLevelActivity(getActivity(), RingDownloadEditActivity.class);
			
		}
	};
	
	private View.OnClickListener mCancelListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			cancel();
		}
	};

	@Override
	void initOnCreated() {
		
		// The search bar is prefilled only when a key was passed in.
		if(!TextUtils.isEmpty(mKey)) {
			initSearchText(mKey);
		}
		
		mCancelBtn.setVisibility(View.VISIBLE);
		mCancelBtn.setOnClickListener(mCancelListener);
		
	}

	@Override
	public void processLoding() {
		mInfo.tag = 121;
		mInfo.key = "page_head";
		YWHttpManager.getInstance().getHotKeysFromHttp(mInfo, mKeyHandler);
	}

}
