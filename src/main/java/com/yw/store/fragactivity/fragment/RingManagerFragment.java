/*
 * Lists ringtones already downloaded, reading them from local storage through YWFileManager rather
 * than over HTTP. processLoading and onRefresh make the same call and differ only in mInfo.tag, 4
 * for the first load and 6 for a refresh, with results delivered to the fragment's handler.
 * Pull-to-refresh is on and load-more is off, so onLoadingNext does nothing. initOnCreated
 * prepares the empty state: mErrorView's no-records block is made visible with the download logo
 * and a message saying no ringtones have been downloaded yet.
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
import com.yw.store.dialogfragment.RingListFragment;
import com.yw.store.fragment.adapter.YWRingListAdapter;
import com.yw.store.service.manager.YWFileManager;

public class RingManagerFragment extends RingListFragment {

    /**
     * Android re-creates fragments through a public no-argument constructor, so it must exist.
     */
    public RingManagerFragment(){}

    private View mRootView = null;
    
    public static RingManagerFragment getInstance(){
        RingManagerFragment fragment = new RingManagerFragment();
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // reuse the inflated view, detaching it from any previous parent
        if( mRootView == null){
            mRootView = inflater.inflate(R.layout.extra_search_list, null);
        }
        // A view that still has a parent cannot be added to another container without throwing
        // IllegalStateException, so the reused root is detached before it is returned.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if(parent != null){
            parent.removeView(mRootView);
        }
      return mRootView;
    }

    @Override
    public void initOnCreated() {
        mAppIsoScrollView.setIsTopUpdate(true);
        mAppIsoScrollView.setIsBottomLoad(false);
        ViewGroup nullLayout = (ViewGroup)mErrorView.findViewById(R.id.error_no_records);
        nullLayout.setVisibility(View.VISIBLE);
        mErrorView.findViewById(R.id.error_no_records).setVisibility(View.VISIBLE);
        ImageView image = (ImageView)mErrorView.findViewById(R.id.error_no_recodes_logo);
        image.setImageDrawable(getResources().getDrawable(R.drawable.download_logo));
        TextView text = (TextView)mErrorView.findViewById(R.id.error_no_recodes_text);
        text.setText("还没有下载的铃声哦~");
    }

    @Override
    public void initRes() {
        mResId = 19;
        // The adapter is created with this fragment and activity, then given type 2 before any
        // data is loaded.
        mAppAdapter = new YWRingListAdapter(this,getActivity());
        mAppAdapter.setType(2);
        }

    @Override
    public void processLoading() {
        mInfo.tag = 4;
        YWFileManager.getRingFromRDownedPath(getActivity(), mInfo, getHandler());
    }

    @Override
    public void processMessage(Message msg) {
        
    }

    @Override
    public void onRefresh(Object object) {
        mInfo.tag = 6;
        YWFileManager.getRingFromRDownedPath(getActivity(), mInfo, getHandler());
    }

    @Override
    public void onLoadingNext(Object object) {
        
    }

}
