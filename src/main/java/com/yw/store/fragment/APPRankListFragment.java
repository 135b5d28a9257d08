/*
 * Shows a list of apps handed in through getInstance instead of fetching one. Refresh and
 * load-more are turned off. processLoading copies the list into mInfo, marks it as loaded and
 * last, and sends mInfo to this fragment's handler as message 4.
 */
package com.yw.store.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yw.store.R;
import com.yw.store.fragment.adapter.YWAppListAdapter;

import java.util.List;
import java.util.Map;

public class APPRankListFragment extends ListAppFragment {
    private List<Map<String, Object>> mList;

    public static APPRankListFragment getInstance(
            List<Map<String, Object>> list) {
        APPRankListFragment newFragment = new APPRankListFragment();
        // mList is set only here, and processLoading reads it.
        newFragment.mList = list;
        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.content_app_layout, null);
    }

    @Override
    public void initOnCreated() {
        mAppIsoScrollView.setIsTopUpdate(false);
        mAppIsoScrollView.setIsBottomLoad(false);
    }

    @Override
    public void initRes() {
        mResId = 4;
        mAppAdapter = new YWAppListAdapter(this, getActivity());
    }

    @Override
    public void processMessage(Message msg) {

    }

    @Override
    public void processLoading() {
        // Clearing first means a repeated load shows the list once rather than twice.
        mInfo.dataList.clear();
        mInfo.tag = 4;
        mInfo.islast = true;
        mInfo.Loaded = true;
        int size = mList.size();
        for (int i = 0; i < size; i++) {
            mInfo.dataList.add(mList.get(i));
        }
        // The message's what is mInfo.tag, which is 4, and its obj is mInfo.
        Message msg = getHandler().obtainMessage(mInfo.tag, mInfo);
        getHandler().sendMessage(msg);
    }

}
