/*
 * Shows the reviews for one app as a paged list fetched over HTTP. getInstance takes the app id
 * from the given data map. processLoading sets tag 4, the app id and page 1. A refresh sets tag 6
 * and page 1, while the next page sets tag 7 and increments the page, both reusing the app id
 * already stored. The static flag lets other code force a full reload on the next resume.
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
import com.yw.store.adapter.YWReviewListAdapter;
import com.yw.store.fragment.ListAppFragment;
import com.yw.store.service.http.YWHttpManager;

import java.util.Map;

public class AppReviewFragment extends ListAppFragment {

	/**
	 * The flag is static, so it is shared by all instances; whichever instance resumes first
	 * reloads and clears it.
	 */
	public static boolean isNeedRefresh = false;

	private Map<String, Object> mData;
	private short mAppCategoryId;
    private int mAppId;
	
	public static AppReviewFragment getInstance(Map<String, Object> data){
		AppReviewFragment f = new AppReviewFragment();
		f.mData = data;
		// The data map must hold appId in a form whose string value is a decimal int, e.g. 42 or
		// "42". A missing key becomes "null" and parseInt throws.
		f.mAppId = Integer.parseInt(String.valueOf(data.get("appId")));
		return f;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.app_details_review_frame, null);
	}
	
	@Override
	public void onResume() {
		if (isNeedRefresh) {
			// The existing reviews and their rows are dropped, and the reload hides the
			// no-records page, so the list starts empty.
			mInfo.dataList.clear();
			mAppListView.removeAllViews();
			onFirstReLoadingClick(null);
		}
		// The flag is cleared on every resume, so one request to refresh causes at most one
		// reload.
		isNeedRefresh = false;
		super.onResume();
	}
	
	@Override
	public void initOnCreated() {
		// Pulling from the top is on here and leads to onRefresh.
		mAppIsoScrollView.setIsTopUpdate(true);
		ViewGroup layout =  (ViewGroup) mErrorView.findViewById(R.id.error_no_records);
		layout.setVisibility(View.VISIBLE);
		ImageView image = (ImageView) layout.getChildAt(1);
		image.setImageDrawable(getResources().getDrawable(R.drawable.details_review_no_records));
		TextView textView = (TextView) layout.getChildAt(0);
		textView.setText("暂时没有评论的哦~");
	}
	
	@Override
	public void initRes() {
		mResId = 7;
		mAppAdapter = new YWReviewListAdapter(this,getActivity());
	}

	@Override
	public void onRefresh(Object object){
		mInfo.tag = 6;
		// Review pages start at 1, and the app id set in processLoading is reused.
		mInfo.pageno = 1;
		YWHttpManager.getInstance().getReviewFromHttp(mInfo,getHandler());
	}
	
	@Override
	protected void completeLoading(Object object) {
		super.completeLoading(object);
	}

	@Override
	public void processLoading() {
		mInfo.tag = 4;
		mInfo.appId = mAppId;
		mInfo.pageno = 1;
		YWHttpManager.getInstance().getReviewFromHttp(mInfo,getHandler());
	}
	
	@Override
	public void processMessage(Message msg) {
	}
	
	@Override
	public void onLoadingNext(Object object){
		mInfo.tag = 7;
		// e.g. page 1 becomes page 2.
		mInfo.pageno++;
		YWHttpManager.getInstance().getReviewFromHttp(mInfo,getHandler());
	}

}
