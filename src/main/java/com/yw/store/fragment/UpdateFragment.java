/*
 * Lists installed apps that have updates and keeps YWApplication's update cache in step. The first
 * load uses the cached update list when it is non-empty. Otherwise a background thread collects
 * installed packages and requests update data over HTTP. Responses pass through preCompleteLoading
 * or prehandlerRefresh, which publish the installed-app map and store the new list as the cache.
 * They then reach completeLoading or handlerRefresh, which push the update count out.
 * updateListAppState syncs each visible row's download button with its app's state and drops rows
 * whose update is finished.
 */
package com.yw.store.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yw.store.R;
import com.yw.store.YWApplication;
import com.yw.store.bean.YWAppBean;
import com.yw.store.fragment.adapter.YWAppListAdapter;
import com.yw.store.fragment.adapter.YWUpdateListAdapter;
import com.yw.store.service.YWDownloadUIUpdate;
import com.yw.store.service.http.YWHttpManager;
import com.yw.store.service.manager.YWApkManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateFragment extends ListAppFragment {
    
    /**
     * Number of apps with an update available
     */
    private int mCount = 0;
    
    private List<Map<String, Object>> mUpdateAppInfoList;
    
    /**
     * Stays false until the first onResume, so message 35 is posted only on later resumes, 100 ms
     * after each.
     */
    private boolean mHasUpdate = false;
    
    /**
     * This map is built on a background thread and published to YWApplication once, then nulled so
     * it is not published again.
     */
    private Map<String, YWAppBean> mAllAppInfoMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
            
            return inflater.inflate(R.layout.content_app_layout, null);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (mHasUpdate) {
            mHandler.sendEmptyMessageDelayed(35, 100);
        } else {
            mHasUpdate = true;
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onListItemDownloadClick(View view) {
        super.onListItemDownloadClick(view);
    }
    
    @Override
    public void initOnCreated() {
        mAppIsoScrollView.setIsTopUpdate(true);
        YWHttpManager.getInstance().getImageLoader();
        mAppIsoScrollView.setIsBottomLoad(false);
                
        
        ViewGroup errorNoRecords = (ViewGroup) mErrorView.findViewById(R.id.error_no_records);
        errorNoRecords.setVisibility(View.VISIBLE);
        ImageView logo = (ImageView) errorNoRecords.getChildAt(1);
        logo.setImageDrawable(getResources().getDrawable(R.drawable.no_update_logo));
        TextView txtView = (TextView) errorNoRecords.getChildAt(0);
        txtView.setText("没有更新应用的哦~");
        
        YWApplication app = YWApplication.APPLICATION;
        // Takes a snapshot of the cached update count and list; processLoading skips the network
        // when the list is non-empty.
        mCount = app.getUpdateCount();
        mUpdateAppInfoList = app.getUpdateAppInfoList();
    }

    @Override
    public void initRes() {
        mResId = 4;
        mAppAdapter = new YWUpdateListAdapter(this, getActivity());
    }

    @Override
    public void processLoading() {
        // The package scan and the request start on a new thread, which passes the handler from
        // getHandler() to the HTTP call.
        new Thread() {
            public void run() {
                mInfo.tag = 4;
                if (mUpdateAppInfoList != null && mUpdateAppInfoList.size() > 0) {
                    loadingDataInner();
                } else {
                    mAllAppInfoMap = new HashMap<String, YWAppBean>();
                    YWApkManager.getSInfoFromPackageManager(
                            getActivity().getApplicationContext(), mAllAppInfoMap);
                    YWHttpManager.getInstance().getUpdateDataFromHttp(mInfo, 
                            getHandler(), mAllAppInfoMap);
                    // If no global installed-app map exists yet, this one is published now.
                    // Otherwise it stays in mAllAppInfoMap until preCompleteLoading or
                    // prehandlerRefresh publishes it.
                    if (YWApplication.getAllInstallAppInfoMap().size() == 0) {
                        YWApplication.setAllInstallAppInfoMap(mAllAppInfoMap);
                        mAllAppInfoMap = null;
                    }
                }
            };
        }.start();
    }
    
    public void loadingDataInner() {
        // Feeds the cached list in as the result: the adapter gets it, it is marked last and
        // loaded, and a message with mInfo.tag (4 here) is sent to mHandler after 100 ms.
        mInfo.dataList = mUpdateAppInfoList;
        mAppAdapter.initDataList(mInfo.dataList);
        // Dropping the cache reference makes the next processLoading take the network branch.
        mUpdateAppInfoList = null;
        mInfo.islast = true;
        mInfo.Loaded = true;
        Message msg = Message.obtain(mHandler, mInfo.tag);
        msg.obj = mInfo;
        mHandler.sendMessageDelayed(msg, 100);
    }
    
    @Override
    public void processMessage(Message msg) {
    }

    @Override
    public void onRefresh(Object object) {
        // A refresh always rescans installed packages and queries the server again, ignoring any
        // cached list.
        mInfo.tag = 6;
            new Thread() {
                public void run() {
                    mAllAppInfoMap = new HashMap<String, YWAppBean>();
                    YWApkManager.getSInfoFromPackageManager(
                            getActivity().getApplicationContext(), mAllAppInfoMap);
                    YWHttpManager.getInstance().getUpdateDataFromHttp(mInfo, 
                            getHandler(), mAllAppInfoMap);
                };
            }.start();
    }
    
    @Override
    protected void completeLoading(Object object) {
        updateSurfaceInfo();
        
        super.completeLoading(object);
    }
    
    @Override
    public void handlerRefresh(Object object) {
        updateSurfaceInfo();
        super.handlerRefresh(object);
    }
    
    @Override
    public void preCompleteLoading(Message msg) {
        // Publishes the installed-app map if processLoading kept it, then stores the fresh list as
        // YWApplication's update cache.
        if (mAllAppInfoMap != null) {
            YWApplication.setAllInstallAppInfoMap(mAllAppInfoMap);
            mAllAppInfoMap = null;
        }
        mAppListView.removeAllViewsInLayout();
        YWApplication.APPLICATION.setUpdateAppInfoList(mInfo.dataList); 
    }
    
    @Override
    public void prehandlerRefresh(Message msg) {
        if (mAllAppInfoMap != null) {
            YWApplication.setAllInstallAppInfoMap(mAllAppInfoMap);
            mAllAppInfoMap = null;
        }
        YWApplication.APPLICATION.setUpdateAppInfoList(mInfo.dataList);
    }
    
    private void updateSurfaceInfo() {
        // mCount is read when the runnable runs 500 ms later, so it sends the count at that
        // moment.
        mCount = mAppAdapter.getCount();
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                YWDownloadUIUpdate.updateUN(getActivity(), mCount);
            }
        }, 500);
    }
    
    @Override
    public void updateListAppState() {
        // mUpdateThread is a guard: while it is non-null, further calls do nothing. It is posted
        // to mHandler as a Runnable and never started, so run() executes on the handler's thread.
        if (mAppListView != null && mUpdateThread == null) {
            mUpdateThread = new Thread() {
                
                public void run() {
                    int count = mAppListView.getChildCount();
                    byte state = 0;
                    // Rows are walked from last to first, so the posted removals run highest index
                    // first. Removing row 3 before row 1 leaves row 1's index valid.
                    for (int i = count - 1; i >= 0; --i) {
                        YWAppListAdapter.ViewHolder holder = (YWAppListAdapter.ViewHolder) mAppListView.getChildAt(i).getTag();
                        
                        state = YWApplication.getUpdateAppState((String)holder.appName.getTag(), 
                            (String)holder.appSize.getTag());
                        
                        // The appDownload tag holds the last shown state as a Byte, and only rows
                        // whose state changed are touched.
                        if(state != (Byte)holder.appDownload.getTag()) {
                            // state 6: update finished, drop the row
                            if (state == 6) {
                                final int index = i;
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        mAppListView.removeViewAt(index);
                                    }});
                                
                            } else {
                                final byte s = state;
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        YWAppListAdapter.setAppDownloadContent(s, holder.appDownload);
                                    }});
                            }
                        }
                    }
                    // The guard is cleared 1000 ms after the pass, so calls made during that
                    // second are dropped.
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            UpdateFragment.this.mUpdateThread = null;
                        }
                    }, 1000);
                };
            };
            mHandler.post(mUpdateThread);
        }
    }

}
