/*
 * Shows the sort list for one category and opens AppSortListActivity for a tapped entry. The
 * category id is kept both in a field and in the fragment arguments, and onCreate restores it from
 * there. processLoading copies it into mInfo and requests the sort data, and onRefresh requests it
 * again from page 0. Top refresh and bottom paging are both switched off in the scroll view.
 */
package com.yw.store.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yw.store.R;
import com.yw.store.fragactivity.AppSortListActivity;
import com.yw.store.fragment.adapter.YWAPPSortListAdapter;
import com.yw.store.service.http.YWHttpManager;
import com.yw.store.utils.SwitchActivity;

public class StoreSortFragment extends ListAppFragment {

    /**
     * This default applies when no id arrives through the arguments.
     */
    private short mCategoryId = 31;
    
	public static StoreSortFragment getInstance(short categoryid) {
		StoreSortFragment fragment = new StoreSortFragment();
		fragment.mCategoryId = categoryid;
		Bundle args = new Bundle();
		// The id is also put in the arguments so it survives the system recreating the fragment
		// through its no-argument constructor.
		args.putShort("categoryid", categoryid);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.content_app_layout_white, null);
	}

    @Override
    public void initOnCreated() {
        mAppIsoScrollView.setIsTopUpdate(false);
        mAppIsoScrollView.setIsBottomLoad(false);
    }

    @Override
    public void initRes() {
        mResId = 10;
        mAppAdapter = new YWAPPSortListAdapter(this, getActivity());
    }

    @Override
    public void processLoading() {
        mInfo.catedoryid = mCategoryId;
        YWHttpManager.getInstance().getSortDataFromHttp(mInfo, getHandler());
    }

    @Override
    protected void completeLoading(Object object) {
        super.completeLoading(object);
    }

	@Override
	public void processMessage(Message msg) {
		
	}

	@Override
	public void onRefresh(Object object) {
		mInfo.tag = 6;
		// Relies on mInfo.catedoryid having been set by processLoading.
		mInfo.pageno = 0;
		YWHttpManager.getInstance().getSortDataFromHttp(mInfo, getHandler());
	}

	@Override
	public void onListItemClick(View view) {
		// Rows without a tag are ignored. The tag must be the entry's String id, and the row's
		// sort_res_name text becomes the title of the next screen.
		Object o = view.getTag();
        if (o != null){
            TextView textCNView = (TextView) view.findViewById(R.id.sort_res_name);
            String textCN = (String)textCNView.getText();
        	String id = (String)o;
        	Intent intent = new Intent();
        	intent.setClass(getActivity(), AppSortListActivity.class);
        	intent.putExtra("id", id);
        	intent.putExtra("name", textCN);
        	SwitchActivity.startSecondLevelActivity(getActivity(), intent);
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, which starts the first load with mCategoryId.
		if (getArguments() != null) {
			// Falls back to the current field value when the key is absent.
			mCategoryId = getArguments().getShort("categoryid", mCategoryId);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
