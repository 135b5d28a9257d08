/*
 * Shows the wallpaper list with both pull directions enabled, hiding the host activity's header
 * while its view exists and restoring it in onDestroyView. The root view is inflated once and
 * reused. Each load sends its request to the HTTP manager, and results come back through
 * getHandler().
 */
package com.yw.store.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.yw.store.CategoryContants;
import com.yw.store.MainTabActivity;
import com.yw.store.R;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.fragactivity.WallPaperDownloadEditActivity;
import com.yw.store.fragment.adapter.WallPaperListViewAdapter;
import com.yw.store.service.http.YWHttpManager;
import com.yw.store.utils.CommonFunctionUtils;
import com.yw.store.utils.SwitchActivity;

public class MainWallPaperListviewFragment extends ListViewFragment {
	private ImageView mRightBtn;
	
	private View rootView = null;
	
	private View.OnClickListener mRightListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SwitchActivity.startSecondLevelActivity(getActivity(), WallPaperDownloadEditActivity.class);
		}
	};
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	if (getActivity() instanceof MainTabActivity) {
    		((MainTabActivity)getActivity()).setHeaderVisible(View.GONE);
    	}

    	//数据源改变后需要重新加载数据
		if(null!=rootView && CommonFunctionUtils.isNetWorkAvailable(getActivity()) && 1 == mDownLoadState){
			// Runs only when a cached view is being shown again, the network is up and
			// mDownLoadState is 1; processLoading sets it back to 0 on a first load.
			refreshChangeDataSource();
		}
		
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.ystore_listview_refresh_wp_home_listview, null);
		}
        // A View may have only one parent, so the cached root is detached from its old container
        // before it is returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		
		mRightBtn = (ImageView) rootView.findViewById(R.id.wallpaper_bar_right);
		mRightBtn.setOnClickListener(mRightListener);
		
		return rootView;
    }
    
	
	@Override
	protected void initRes() {
		mResId = 12;
		mAppAdapter = new WallPaperListViewAdapter(this,getActivity(),mInfo);
	}

	@Override
	protected void initOnCreated() {
		mAppListView.setUpRefreshable(true);
		mAppListView.setDownRefreshable(true);
	}

	@Override
	protected void processMessage(Message msg) {
	}

	@Override
	protected void processLoading(YWViewInfo info) {
		// Only the first load resets the page to 0 and shows the first-loading indicator; later
		// calls keep the current paging state and go straight to the request.
		if (!info.Loaded) {
			info.Loaded = true;
			info.pageno = 0;
			mInfo.catedoryid = CategoryContants.WALLPAPER_ID;
			info.tag = 4;
			if (mAppListView != null) {
				mAppListView.firstLoadingStart();
			}
			
			mDownLoadState = 0;
		} 
		
		YWHttpManager.getInstance().getWallPaperListFromHttp(info, getHandler());
	}
	
	
	@Override
	public void onDestroyView() {
		if (getActivity() instanceof MainTabActivity) {
    		((MainTabActivity)getActivity()).setHeaderVisible(View.VISIBLE);
    	}
		super.onDestroyView();
	}
}
