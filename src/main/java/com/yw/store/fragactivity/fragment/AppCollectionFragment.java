/*
 * Lists the apps the user has collected and lets each one be removed. The first page is requested
 * with tag 4 in processLoading. A cancel click stores the app id and tag 124 in the shared request
 * info and sends the state change. When message 124 arrives, processMessage shows a toast and
 * removes the row whose tag matches the stored app id. Because that id is read back from the
 * shared info, it must still hold the clicked app when the reply is handled.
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
import com.yw.store.adapter.YWCollectionAppListAdapter;
import com.yw.store.base.YWLogger;
import com.yw.store.fragment.ListAppFragment;
import com.yw.store.service.http.YWHttpManager;
import com.yw.store.utils.DialogHelper;

public class AppCollectionFragment extends ListAppFragment {
	
	private final static String TAG = "AppCollectionFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.content_app_layout, null);
	}
	
	@Override
	public void initOnCreated() {
		// Pulling from the top is off. The error view's no-records layout is set up with a message
		// at child 0 and an image at child 1, so the layout must keep that order.
		mAppIsoScrollView.setIsTopUpdate(false);
		ViewGroup layout =  (ViewGroup) mErrorView.findViewById(R.id.error_no_records);
		layout.setVisibility(View.VISIBLE);
		ImageView image = (ImageView) layout.getChildAt(1);
		image.setImageDrawable(getResources().getDrawable(R.drawable.details_review_no_records));
		TextView textView = (TextView) layout.getChildAt(0);
		textView.setText("暂时没有收藏的哦~");

	}
	
	@Override
	public void initRes() {
		mResId = 25;
		mAppAdapter = new YWCollectionAppListAdapter(this,getActivity());
	}
	
	@Override
	protected void completeLoading(Object object) {
		YWLogger.i(TAG, "completeLoading");
		super.completeLoading(object);
		YWLogger.i(TAG, "completeLoading " + mAppListView.getChildCount());
	}

	@Override
	public void processLoading() {
		// Tag 4 with page 0 requests the first page.
		mInfo.tag = 4;
		mInfo.pageno = 0;
		YWHttpManager.getInstance().getCollectionListFromHttp(mInfo,getHandler());
	}

	@Override
	public void processMessage(Message msg) {
		switch (msg.what) {
		case 124:
			DialogHelper.showShortToast(getActivity(), R.string.cancell_collection);
			// Row tags hold ids as strings, so the numeric id is turned into a string before
			// comparing.
			String appId = "" + mInfo.appId;
			YWLogger.i(TAG, "onCancellCollectionClick appId;" + mInfo.appId);
			// Only the first row whose tag matches is removed, then the loop ends.
			for(int i=0;i<mAppListView.getChildCount();i++){
				// Each row must carry a String under app_item_name; a row with no such tag makes
				// equals throw.
				String id = (String) mAppListView.getChildAt(i).getTag(R.id.app_item_name);
				if(id.equals(appId)){
					mAppListView.removeViewAt(i--);
					break;
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCancellCollectionClick(View view){
		// The button's tag must be a decimal id string, otherwise parseInt throws
		// NumberFormatException.
		int appId = Integer.parseInt((String)view.getTag());

		mInfo.appId = appId;
		// This tag is the same value, 124, that processMessage handles to drop the row.
		mInfo.tag = 124;
		// Passing false asks for the collection state to be removed.
		YWHttpManager.getInstance().modifyCollectionStateFromHttp(mInfo, false,getHandler());
		
	}
	
}
