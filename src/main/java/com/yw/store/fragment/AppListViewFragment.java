/*
 * Lists the apps of one category, whose id comes from getInstance, with pull-to-refresh at both
 * ends. On its first call, processLoading prepares mInfo; on every call it asks YWHttpManager for
 * the category list, which replies to this fragment's handler. The root view is built once and
 * returned again on later onCreateView calls, after it is detached from any old parent. Message 66
 * ends a load through onErrorLoading.
 */
package com.yw.store.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yw.store.R;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.fragment.adapter.YWAppListViewAdapter;
import com.yw.store.service.http.YWHttpManager;
import com.yw.store.utils.CommonFunctionUtils;

public class AppListViewFragment extends ListViewFragment {

    private int mSortId;
    private boolean mHasUpdate = false;

    @Override
    protected void initOnCreated() {
        mAppListView.setUpRefreshable(true);
        mAppListView.setDownRefreshable(true);
    }

    public static AppListViewFragment getInstance(int categoryid) {
        AppListViewFragment newFragment = new AppListViewFragment();
        newFragment.mSortId = categoryid;
        return newFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume only sets the flag; every later resume posts message 35 to the handler
        // after one second.
        if (mHasUpdate) {
            getHandler().sendEmptyMessageDelayed(35,
                    1000);
        } else {
            mHasUpdate = true;
        }
    }

    private View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (rootView != null) {
            // If the cached view is reused while the network is up and the first download had
            // failed, the data is loaded again.
            if (CommonFunctionUtils.isNetWorkAvailable(getActivity())
                    && DOWNLOAD_FIRST_FAILED == mDownLoadState) {
                refreshChangeDataSource();
            }
        }
        if (rootView == null) {
            rootView = inflater
                    .inflate(R.layout.ystore_listview_refresh_listview, null);
        }

        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，
        // 要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void initRes() {
        mResId = 8;
        mAppAdapter = new YWAppListViewAdapter(this, getActivity(), mInfo);
    }

    @Override
    protected void processLoading(YWViewInfo info) {
        // Only the first call resets page 0 and tag 4, starts the first-loading indicator and sets
        // DOWNLOAD_FIRST_ING; every call then loads data.
        if (!info.Loaded) {
            info.Loaded = true;
            info.pageno = 0;
            info.tag = 4;
            if (mAppListView != null) {
                mAppListView.firstLoadingStart();
            }
            mDownLoadState = DOWNLOAD_FIRST_ING;
        }
        loadData();
    }

    @Override
    public void processMessage(Message msg) {
        // 66: the reply did not parse; it ends the load as a network error does.
        if (msg.what == 66) {
            onErrorLoading(mInfo);
        }
    }

    private void loadData() {
        // The id is narrowed to short, so ids above 32767 wrap around; for example, 40000 becomes
        // -25536.
        mInfo.catedoryid = (short) mSortId;
        YWHttpManager.getInstance().getSortListFromHttp(mInfo, getHandler());

    }

}
