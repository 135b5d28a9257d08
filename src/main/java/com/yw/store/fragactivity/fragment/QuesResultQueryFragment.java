/*
 * Lists the user's submitted questions with pull-to-refresh but no paging, and opens one in detail
 * through the hosting AppQuesResultQueryActivity. initRes sets the adapter and mResId.
 * processLoading and onRefresh make the same request for page 0 with the fragment's handler,
 * differing only in tag, 4 for the first load and 6 for a refresh.
 */
package com.yw.store.fragactivity.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yw.store.R;
import com.yw.store.fragactivity.AppQuesResultQueryActivity;
import com.yw.store.fragment.ListAppFragment;
import com.yw.store.fragment.adapter.YWQuestionListAdapter;
import com.yw.store.service.http.YWHttpManager;

public class QuesResultQueryFragment extends ListAppFragment {
    /**
     * Cached across onCreateView calls so the same root view is returned each time.
     */
    private View mRootView = null;

    public static QuesResultQueryFragment getInstance(){
        QuesResultQueryFragment fragment = new QuesResultQueryFragment();
        
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated once: the base wires the views only the first time, so Back from the details
        // reuses it.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.extra_appeal_query_frame, null);
        }
      return mRootView;
    }

    @Override
    public void initOnCreated() {
        // Top pull updates on, bottom load-more off, matching the requests that always ask for
        // page 0.
        mAppIsoScrollView.setIsTopUpdate(true);        
        mAppIsoScrollView.setIsBottomLoad(false);
    }

    @Override
    public void initRes() {
        mAppAdapter = new YWQuestionListAdapter(this,getActivity());
        mResId = 9;
    }

    @Override
    public void onRefresh(Object object) {
        mInfo.tag = 6;
        mInfo.pageno = 0;
        YWHttpManager.getInstance().getQuesResultFromHttp(mInfo, getHandler());
    }

    @Override
    public void processLoading() {
        mInfo.tag = 4;
        mInfo.pageno = 0;
        YWHttpManager.getInstance().getQuesResultFromHttp(mInfo, getHandler());
    }

    @Override
    public void processMessage(Message msg) {
        switch (msg.what) {
        
            default:
                break;
        }
        
    }
    
    @Override
    public void onListItemClick(View view) {
        // The row's view tag carries the question id; with no tag, String.valueOf gives "null".
        // The cast requires the host activity to be an AppQuesResultQueryActivity, or it throws a
        // ClassCastException.
        String quesId = String.valueOf(view.getTag());
        
        ((AppQuesResultQueryActivity)getActivity()).changeFrangment(quesId);
    }
}
