/*
 * Shows the user's appeals as a paged list fetched from the server. The first load and
 * pull-to-refresh both request page 0, with tags 4 and 6. Loading the next page bumps pageno and
 * sends tag 7. Other screens can set the static isNeedRefresh flag to force a full reload the next
 * time this fragment resumes.
 */
package com.yw.store.fragactivity.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yw.store.R;
import com.yw.store.adapter.YWAppealListAdapter;
import com.yw.store.fragment.ListAppFragment;
import com.yw.store.service.http.YWHttpManager;

import java.util.Map;

/**
 * 申诉管理界面，展示所有申诉的列表 Fragment
 */
public class AppealListFragment extends ListAppFragment {

	//有些情况下，需要进行刷新
	public static boolean  isNeedRefresh = false;
	/**
	 * 获取AppealList实例
	 */
	public static AppealListFragment getInstance(Map<String, Object> data) {
		// The data argument is ignored.
		AppealListFragment fragment = new AppealListFragment();

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.extra_appeal_query_frame, null);

		return view;
	}
	
	@Override
	public void onResume() {
		// Clears the current rows and reloads at most once per request. The flag is reset whether
		// or not a reload happened.
		if(isNeedRefresh){
			mInfo.dataList.clear();
			reLoad(mInfo);
		}
		isNeedRefresh = false;
		super.onResume();
	}
	
	@Override
	public void initOnCreated() {
		mAppIsoScrollView.setIsTopUpdate(true);
		ViewGroup group = (ViewGroup) mErrorView.findViewById(R.id.error_no_records);
		group.setVisibility(View.VISIBLE);
		// Relies on the layout's child order: the image at index 1 and the text at index 0.
		ImageView view = (ImageView) group.getChildAt(1);
		view.setImageDrawable(getResources().getDrawable(R.drawable.details_review_no_records));
		TextView text = (TextView) group.getChildAt(0);
		text.setText("暂时没有申诉的哦~");
	}

	@Override
	public void initRes() {
		mResId = 7;
		mAppAdapter = new YWAppealListAdapter(AppealListFragment.this, getActivity());
	}

	@Override
	public void onRefresh(Object object) {
		mInfo.tag = 6;
		mInfo.pageno = 0;
		YWHttpManager.getInstance().getAppealListFromHttp(mInfo, getHandler());
	}

	@Override
	protected void completeLoading(Object object) {
		super.completeLoading(object);
		
	}

	@Override
	public void processLoading() {
		mInfo.tag = 4;
		mInfo.pageno = 0;
		YWHttpManager.getInstance().getAppealListFromHttp(mInfo, getHandler());
	}

	@Override
	public void processMessage(Message msg) {
	}

	@Override
	public void onLoadingNext(Object object) {
		mInfo.tag = 7;
		// Incremented before the request, so the first next-page call asks for page 1.
		// processLoading and onRefresh reset it to 0.
		mInfo.pageno++;
		YWHttpManager.getInstance().getAppealListFromHttp(mInfo, getHandler());
	}	
}
