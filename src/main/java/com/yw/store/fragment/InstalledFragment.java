/*
 * Lists installed apps and uninstalls a package when its row is tapped, building on the loading,
 * error and list handling of ListAppFragment. initRes selects resource id 21 and an uninstall
 * adapter; processLoading and onRefresh ask YWApkManager to read packages into the shared mInfo,
 * passing mHandler along. A receiver registered in initOnCreated and unregistered in onDestroyView
 * removes the row of a package once it is uninstalled. updateSurfaceInfo sends the current row
 * count to YWDownloadUIUpdate after a delay.
 */
package com.yw.store.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yw.store.R;
import com.yw.store.fragment.adapter.YWUninstallListAdapter;
import com.yw.store.service.YWDownloadUIUpdate;
import com.yw.store.service.manager.YWApkManager;

public class InstalledFragment extends ListAppFragment {
	
	
	private UninstallReceiver mUninstallReceiver;

	
	public InstalledFragment() {
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the base class then looks up the loading, error, scroll and
		// list views inside this layout in initBaseOnCreated.
		View view = inflater.inflate(R.layout.content_app_layout, null);
		return view;
	}


	@Override
	public void initOnCreated() {
		initUnInstallReceiver();
		// The package list arrives in one pass, so bottom paging starts off; handlerRefresh later
		// sets it from mInfo.islast.
		mAppIsoScrollView.setIsBottomLoad(false);
		
		// Reuses the shared error view as an empty-state panel with its own image and text.
		mErrorView.findViewById(R.id.error_no_records).setVisibility(View.VISIBLE);
		ImageView image = (ImageView) mErrorView.findViewById(R.id.error_no_recodes_logo);
		image.setImageDrawable(getResources().getDrawable(R.drawable.downed_no_res));
		TextView tview = (TextView) mErrorView.findViewById(R.id.error_no_recodes_text);
		tview.setText("没安装任何应用哦~");
	}

	@Override
	public void initRes() {

		// 21 is among the ids that completeLoading routes to addPageDataAll, so every row is added
		// at once rather than page by page.
		mResId = 21;
		mAppAdapter = new YWUninstallListAdapter(this, getActivity());
	}
	
	public void onListItemToolUnInstall(View view){
		// The clicked view's tag holds the package name, and its parent row holds the name label
		// shown to the user.
		String pkname = (String) view.getTag();
		TextView tv = (TextView) ((View) view.getParent()).findViewById(R.id.app_item_name);
		YWApkManager.unInstallApp(getActivity(), pkname, tv.getText().toString(), mHandler, null);
	}
	
	@Override
	public void onListItemClick(View v) {
		// Replaces the base details-dialog behaviour, so a row tap goes straight to uninstall.
		onListItemToolUnInstall(v);
	}

	public void initUnInstallReceiver() {
		mUninstallReceiver = new UninstallReceiver();
		IntentFilter filter1 = new IntentFilter();
		// Removal broadcasts carry a package URI, and an IntentFilter without a data scheme
		// matches no intent that has data, so the scheme is required.
		filter1.addAction("android.intent.action.PACKAGE_REMOVED");
		filter1.addDataScheme("package");
		getActivity().registerReceiver(mUninstallReceiver, filter1);
	}
	
	private boolean mHasPrompt;
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The root check runs once per fragment instance, on a new thread so onResume does not
		// wait for it.
		if(!mHasPrompt)
		{
			mHasPrompt = true;
			if(!YWApkManager.mHasRoot)
			{
				new Thread(){
					@Override
					public void run() {
						YWApkManager.checkRootPermission();
					}
				}.start();
			}
		}
	}
	
	@Override
	public void processMessage(Message msg) {
	}

	
	@Override
	public void onRefresh(Object object) {
		// Tag 6 marks a refresh, so a failed load makes errorLoading restore pageno from
		// oldPageno.
		mInfo.tag = 6;
		YWApkManager.getSInfoFromPackageManager(getActivity(),mInfo, mHandler, 0);		
	}
	
	@Override
	public void onLoadingNext(Object object) {
	}	
	
	@Override
	public void handlerRefresh(Object object) {
		mAppListView.refreshPage();
		if (mInfo.islast) {
			mAppIsoScrollView.setIsBottomLoad(false);
		} else {
			mAppIsoScrollView.setIsBottomLoad(true);
		}
		updateSurfaceInfo();
	}
	
	@Override
	public void processLoading() {
		mHandler.postDelayed(new Runnable() {		


			@Override
			public void run() {
				// Tag 4 marks a first load; on failure errorLoading hides the loading view and
				// shows the empty-state panel.
				mInfo.tag = 4;			
				YWApkManager.getSInfoFromPackageManager(getActivity().getApplicationContext(),mInfo, mHandler, 0);
			}
		},220);
	}



	@Override
	protected void completeLoading(Object object) {
		// The result may arrive after the view is destroyed, when there are no rows to add or
		// count.
		if (getView() != null) {
			updateSurfaceInfo();
			super.completeLoading(object);
		}
	}



	private void updateSurfaceInfo() {
		final int mCount1 = mAppAdapter.getCount();
		int mCount2 = mAppListView.getChildCount();
		
		// Prefers the number of attached row views and falls back to the adapter count, e.g. 0
		// children and 12 adapter items gives 12.
		final int mCount = mCount2 == 0 ? mCount1 : mCount2;
		mHandler.postDelayed(new Runnable() {
			public void run() {
				YWDownloadUIUpdate.updateIN(getActivity(),mCount);				
			}
		},500);
		
	}
	
	
	private class UninstallReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// The data string has the form package:<name>; everything after the first colon is
			// compared with each row's tag.
			String mRemoveStr = intent.getDataString().substring(
					intent.getDataString().indexOf(":") + 1);
			Log.d("unInstall", "onReceive packageName;" + mRemoveStr);
			for (int i = 0; i < mAppListView.getChildCount(); i++) {
				View view = mAppListView.getChildAt(i);
				String name = (String) view.getTag();
				if (name.equals(mRemoveStr)) {
					mAppListView.removeViewAt(i--);
					updateSurfaceInfo();
					break;
				}
			}

		}
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in initOnCreated, so the receiver does not outlive this
		// view.
		getActivity().unregisterReceiver(mUninstallReceiver);
		super.onDestroyView();
	}

}
