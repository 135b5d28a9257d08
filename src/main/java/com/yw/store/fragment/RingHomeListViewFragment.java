/*
 * List of ring categories, loaded page by page through YWHttpManager.getRingCategoryFromHttp.
 * Tapping a category opens a RingDialogFragment for it. The root view is cached across view
 * recreation. When it is shown again with the network up and mDownLoadState at 1, the data source
 * is refreshed first. processLoading starts the first page and onLoadingNext the following ones,
 * both sharing mInfo.
 */
package com.yw.store.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yw.store.CategoryContants;
import com.yw.store.R;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.dialogfragment.RingDialogFragment;
import com.yw.store.fragment.adapter.RingWPListViewAdapter;
import com.yw.store.service.http.YWHttpManager;
import com.yw.store.utils.CommonFunctionUtils;

public class RingHomeListViewFragment extends ListViewFragment {

	private View rootView = null;
	@Override
	protected void initOnCreated() {	
		mAppListView.setUpRefreshable(true);
		mAppListView.setDownRefreshable(true);
	}

	public static RingHomeListViewFragment getInstance() {
		RingHomeListViewFragment fragment = new RingHomeListViewFragment();
		return fragment;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only an already built view triggers the refresh; on the first call rootView is still
		// null and the normal first load runs instead.
		if (rootView != null && CommonFunctionUtils.isNetWorkAvailable(getActivity()) && 1 == mDownLoadState) {
			refreshChangeDataSource();
		}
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
	public void initRes() {
		mResId = 11;
		mAppAdapter = new RingWPListViewAdapter(this, getActivity(), mInfo);
	}

	@Override
	public void processLoading(YWViewInfo info) {
		// Page setup runs only on the first call; later calls just send the request again with the
		// current mInfo.
		if (!info.Loaded) {
			info.Loaded = true;
			info.pageno = 0;
			mInfo.catedoryid = CategoryContants.RING_ID;
			info.tag = 4;
			if (mAppListView != null)
				mAppListView.firstLoadingStart();
			
		}
			YWHttpManager.getInstance().getRingCategoryFromHttp(mInfo, getHandler());

	}

	@Override
	public void processMessage(Message msg) {

	}

	@Override
	public void onLoadingNext(Object object) {
		mResId = 11;
		mInfo.tag = 7;
		mInfo.pageno++;
		YWHttpManager.getInstance().getRingCategoryFromHttp(mInfo, getHandler());
	}
	
	@Override
	public void onListItemClick(View view) {
		// The row's plain tag holds the category id and must parse as an integer, or
		// NumberFormatException is thrown. The icon-keyed tag holds the url, and String.valueOf
		// turns a missing one into the text "null".
		int id = Integer.parseInt(String.valueOf(view.getTag()));
		String url = String.valueOf(view.getTag(R.id.yw_ring_category_icon));
		String name = ((TextView)view.findViewById(R.id.yw_ring_category_name_text)).getText().toString();
		showDialog(name,id,url);
	}
    private void showDialog(String name, int id, String url) { 	
        // Any dialog still registered under "dialog" is removed in the same transaction. The back
        // stack entry lets Back close the new dialog, and show() commits the transaction.
        FragmentTransaction ft = getFragmentManager().beginTransaction(); 
        Fragment prev = getFragmentManager().findFragmentByTag("dialog"); 
        if (prev != null) { ft.remove(prev); } 
        ft.addToBackStack(null); 
        RingDialogFragment newFragment = RingDialogFragment.getInstance(name,id,url); 
        newFragment.show(ft, "dialog"); } 

}
