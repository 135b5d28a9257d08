/*
 * Builds a rank screen with one section per TITLES_EN entry. Each section holds a single-row
 * GridView of apps, a Chinese title, an English title and a "show all" button. The constructor
 * creates an empty list and a view holder per section, and onActivityCreated inflates the section
 * views into rank_container. processLoading requests the rank lists, and also the ad data when the
 * last ad load failed. completeLoading copies each rank into its section's list and rebuilds the
 * grids, and "show all" opens AppRankListAllActivity with that section's list.
 */
package com.yw.store.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yw.store.R;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.fragactivity.AppRankListAllActivity;
import com.yw.store.service.http.YWHttpManager;
import com.yw.store.service.http.YWRankResType;
import com.yw.store.ui.RankHorizontalListAdapter;
import com.yw.store.utils.ImageUtils;
import com.yw.store.utils.SwitchActivity;
import com.yw.store.widget.AdContentLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StoreRankFragment extends ADBaseFragment implements View.OnClickListener{
    
    private static final float ITEM_WIDTH  = 70; 
    private static final float ITEM_SPACE  = 2; 
    private LinearLayout mRankContainer;
    private String[] mTitle = null;
    private int[] TITLES_EN = {R.string.rank_game_en, R.string.rank_app_en};
    /**
     * These arrays and mTitle are indexed by section in parallel; every one is sized from
     * TITLES_EN.length.
     */
    private RankViewHandler[] mRankViewHandlers = new RankViewHandler[TITLES_EN.length];
    private RankHorizontalListAdapter[] mAppAdapters = new RankHorizontalListAdapter[TITLES_EN.length];
    private Object[] mAdaterDatas = new Object[TITLES_EN.length];
    private LayoutInflater mInflater;
    
    public StoreRankFragment() { 
        for(int i = 0; i < TITLES_EN.length; i++) {
        	mAdaterDatas[i] = new ArrayList<Map<String,Object>>();
	        mRankViewHandlers[i] = new RankViewHandler();
        }
        
        
       mTitle = new String[TITLES_EN.length]; 
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		View view = inflater.inflate(R.layout.store_rank_frame, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    // Uses the inflater saved in onCreateView. Section views are appended in TITLES_EN order,
	    // so holder i belongs to the i-th section.
	    mRankContainer = (LinearLayout) getView().findViewById(R.id.rank_container);
	    mAdLayout = (AdContentLayout) getView().findViewById(R.id.rank_ad_layout);
	    for(int i = 0; i < TITLES_EN.length; i++) {
	    	View view = mInflater.inflate(R.layout.store_rank_type_item, null);
	    	mRankViewHandlers[i].convertView = view;
	    	mRankViewHandlers[i].gridviewLayout = (LinearLayout)view.findViewById(R.id.rank_gridview_layout);
	    	mRankViewHandlers[i].gridView = (GridView)view.findViewById(R.id.rank_type_gridview);
	    	mRankViewHandlers[i].nameCN = (TextView)view.findViewById(R.id.rank_type_title_cn);
	    	mRankViewHandlers[i].nameEN = (TextView)view.findViewById(R.id.rank_type_title_en);
	    	mRankViewHandlers[i].showAll = (TextView)view.findViewById(R.id.rank_type_show_all_btn);
	    	mRankContainer.addView(view);
	    }
	}

	@Override
	public void initOnCreated() {
		
	}

	@Override
	public void initRes() {
	}

	@Override
	public void processLoading(YWViewInfo info) {
        mInfo.tag = 4;
        YWHttpManager.getInstance().getRankListFromHttp(mInfo, getHandler());
        // The flag is cleared before the ad request is sent, so later loads skip that request
        // until the flag is set again.
        if(mLoadADError) {
        	mLoadADError = false;
        	mADInfo.tag = 30;
    		mADInfo.key = "rank_top";
    		YWHttpManager.getInstance().getADDataFromHttp(mADInfo, getHandler());
    	}
		
	}
	
    @Override
    protected void completeLoading(Object object) {

	// The data lists are filled before the grids are built, because initListViews reads them to
	// size each grid.
	YWViewInfo info = (YWViewInfo)object;
	initDatalist(info);
	initListViews();
	super.completeLoading(object);
    }

	private void initDatalist(YWViewInfo info) {
		// The i-th rank in the response fills the i-th section, so the response must not hold more
		// ranks than TITLES_EN has entries. Each list is cleared first, so a reload replaces its
		// items rather than appending.
		List<YWRankResType.YWRankInfoData> listRank = (List<YWRankResType.YWRankInfoData>) info.data;
		int len = 0;
		for(int i = 0; i < listRank.size(); i++) {
			len = listRank.get(i).mRankAppLists.size();
			mTitle[i] = listRank.get(i).rankName;
			((List<Map<String, Object>>)mAdaterDatas[i]).clear();
			for(int j = 0; j < len; j++) {
				((List<Map<String, Object>>)mAdaterDatas[i]).add(listRank.get(i).mRankAppLists.get(j));
			}
		}
		
	}
	
	@Override
	public void handlerRefresh(Object object) {
		
	}

	@Override
	public void onLoadingNext(Object object) {
		
	}
	
	public void initListViews() {
		int len = 0;
		for(int i = 0; i < TITLES_EN.length; i++) {
			// A new adapter is made on every call, so each load rebinds the grid to the current
			// list.
			mAppAdapters[i] = new RankHorizontalListAdapter(this, getActivity());
			mAppAdapters[i].initDataList((List<Map<String, Object>>)mAdaterDatas[i]);
			len = mAppAdapters[i].getCount();
			// The grid is as wide as all its columns: len items at 70 dp plus 2 dp spacing each,
			// plus 10 dp. For 5 apps that is 5 × 72 + 10 = 370 dp, which dip2px converts to
			// pixels. With NO_STRETCH and numColumns = len, every item sits in one row.
			LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(ImageUtils.dip2px(getActivity(), len * (ITEM_WIDTH + ITEM_SPACE) + 10), LinearLayout.LayoutParams.WRAP_CONTENT);
			mRankViewHandlers[i].gridView.setLayoutParams(para);
			mRankViewHandlers[i].gridView.setColumnWidth(ImageUtils.dip2px(getActivity(), ITEM_WIDTH));
			mRankViewHandlers[i].gridView.setHorizontalSpacing(ImageUtils.dip2px(getActivity(), ITEM_SPACE));
			mRankViewHandlers[i].gridView.setStretchMode(GridView.NO_STRETCH);
			mRankViewHandlers[i].gridView.setNumColumns(len);
			mRankViewHandlers[i].gridView.setAdapter(mAppAdapters[i]);
			
			mRankViewHandlers[i].nameCN.setText(mTitle[i]);
			// TITLES_EN holds string resource ids, so this calls the resource-id overload of
			// setText.
			mRankViewHandlers[i].nameEN.setText(TITLES_EN[i]);
			// The section index is stored on the button so onClick can find that section's title
			// and list.
			mRankViewHandlers[i].showAll.setTag(i);
			mRankViewHandlers[i].showAll.setOnClickListener(this);
			// A negative x shifts the grid's content 10 dp to the right.
			mRankViewHandlers[i].gridView.scrollTo(ImageUtils.dip2px(getActivity(), -10), 0);
		}
	}

	@Override
	public void onListItemClick(View view) {
		// The app object is the tag of the clicked item's rank_item_name view and is passed as-is
		// to the detail screen.
		Object app = view.findViewById(R.id.rank_item_name).getTag();
        SwitchActivity.startDetailActivity(getActivity(), app);
	}
	
	/**
	 * Holds the views of one rank section; onActivityCreated fills it and initListViews configures
	 * it.
	 */
	public static class RankViewHandler {
    
	public View convertView;
    public GridView gridView;
    public LinearLayout gridviewLayout;
    public TextView nameCN;
    public TextView nameEN;
    public TextView showAll;
    
}

	@Override
	public void onClick(View v) {
		int position = (Integer)v.getTag();
			Intent intent = new Intent(getActivity(), AppRankListAllActivity.class);
            intent.putExtra("id", "30");
            intent.putExtra("name", mTitle[position]);
            // The section's list goes to the next screen through a static setter on
            // AppRankListAllActivity, not as an intent extra.
            AppRankListAllActivity.setDataList((List<Map<String, Object>>)mAdaterDatas[position]);
            SwitchActivity.startSecondLevelActivity(getActivity(), intent);
	}
	
}
