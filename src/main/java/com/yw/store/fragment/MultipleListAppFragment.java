/*
 * Base for screens that stack several list views, mContentCount of them, inside one scroll view,
 * each with its own adapter and data list. onActivityCreated calls init, which sizes the arrays,
 * calls initRes, builds the handler and finds the shared loading, error and scroll views. It then
 * lets initListViews create the lists, binds each adapter to its list and data, and calls
 * initOnCreate and firstLoad, which runs the subclass's processLoading. Load results return as
 * handler messages that drive the completion, error, refresh, next-page and reload steps.
 */
package com.yw.store.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.yw.store.R;
import com.yw.store.YWApplication;
import com.yw.store.base.YWLogger;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.fragment.adapter.YWAppListAdapter;
import com.yw.store.frame.ISOScrollView;
import com.yw.store.frame.YWLinearLayoutListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class MultipleListAppFragment extends BaseFragment {
    private static final String TAG = "MultipleListAppFragment";
    protected YWApplication mApplication;

    protected YWLinearLayoutListView[] mAppListViews = null;
    protected YWAppListAdapter[] mAppAdapters = null;
    protected Object[] mAdaterDataLists = null;
    protected ISOScrollView mAppIsoScrollView = null;
    protected View mLoadingView = null;
    protected View mErrorView = null;
    protected byte mResId;
    protected YWViewInfo mInfo = new YWViewInfo();
    /**
     * Number of lists; it sizes every array in init, so a subclass must set it before
     * onActivityCreated, and changing it later leaves the arrays at the old size.
     */
    protected byte mContentCount = 2;
    // title
    protected int[] mTitles = null;
    // animation
    protected Animation mRotateAnimation;
    protected Button mErrorButton;
    protected LinearLayout mListviewContainer;
    protected View.OnClickListener mCategoryClickListener = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YWLogger.i(TAG, "onCreate");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        YWLogger.i(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // The application object is fetched before init, so subclass hooks called from init can
        // use it.
        mApplication = (YWApplication) getActivity().getApplication();
        init();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * firstLoad and reLoad do the same thing: reset the page to 0 and the tag to 4, then call
     * processLoading, which takes no argument and so works from the subclass's own state.
     */
    public void firstLoad(YWViewInfo info) {
        YWLogger.i(TAG, "firstLoad");
        info.pageno = 0;
        info.tag = 4;
        processLoading();
    }

    public void reLoad(YWViewInfo info) {
        YWLogger.i(TAG, "reLoad");
        info.pageno = 0;
        info.tag = 4;
        processLoading();
    }

    public void onFirstReLoadingClick(View v) {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.findViewById(R.id.pp_loading_image).clearAnimation();
            mLoadingView.findViewById(R.id.pp_loading_image).setAnimation(mRotateAnimation);
        }
        mErrorView.setVisibility(View.GONE);
        // The retry is delayed by 1000 ms through message 15, which the handler turns into
        // reLoad(mInfo).
        Message msg = new Message();
        msg.what = 15;
        mHandler.sendMessageDelayed(msg, 1000);
    }

    // 对mInfo对的数据进行初始化
    private void init() {
        YWLogger.i(TAG, "init");

        // Arrays are sized before initRes runs, and the handler built by initHandler is assigned
        // only after initRes returns.
        mAppAdapters = new YWAppListAdapter[mContentCount];
        mAppListViews = new YWLinearLayoutListView[mContentCount];

        mAdaterDataLists = new Object[mContentCount];
        mInfo.dataList = new ArrayList<Map<String, Object>>();
        initRes();

        initHandler();

        mErrorButton = (Button) getView().findViewById(R.id.error_fresh_btn);
        mErrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFirstReLoadingClick(v);

            }
        });
        // 第一次初始化的动画
        mRotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
        mLoadingView = getView().findViewById(R.id.pp_loading);
        if (mLoadingView != null) {
            mLoadingView.findViewById(R.id.pp_loading_image).clearAnimation();
            mLoadingView.findViewById(R.id.pp_loading_image).setAnimation(mRotateAnimation);
        }
        mErrorView = getView().findViewById(R.id.pp_network_error);

        mAppIsoScrollView = (ISOScrollView) getView().findViewById(R.id.pp_app_iso_scrollview);
        if (mAppIsoScrollView != null) {
            mAppIsoScrollView.setLayoutInflater(getActivity().getLayoutInflater(), mHandler);
            mAppIsoScrollView.setIsTopUpdate(false);
            mAppIsoScrollView.setIsBottomLoad(false);
        }

        mListviewContainer = (LinearLayout) getView().findViewById(R.id.ystore_iso_scrollview_child);

        // list 内容的创建
        initListViews();

        // initListViews must have filled every slot of both arrays by now, since this loop
        // dereferences each adapter and list view without a null check.
        if (mAppAdapters.length > 0) {
            for (byte i = 0; i < mContentCount; i++) {
                mAdaterDataLists[i] = new ArrayList<Map<String, Object>>();
                mAppAdapters[i].initDataList((List<Map<String, Object>>) mAdaterDataLists[i]);
                mAppAdapters[i].setHandler(mHandler);
                mAppListViews[i].setAdapter(mAppAdapters[i]);
            }
        }

        initOnCreate();

        firstLoad(mInfo);

    }

    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages that arrive after the view is destroyed are dropped.
                if (getView() == null) {
                    return;
                }
                switch (msg.what) {
                    case 4:
                        preCompleteLoading(msg);
                        completeLoading(msg.obj);
                        break;

                    case 5:
                        errorLoading(msg.obj);
                        break;

                    // 全面更新
                    case 6:
                        prehandlerRefresh(msg);
                        handlerRefresh(msg.obj);
                        break;

                    // 处理下一页
                    case 7:
                        handlerLoadingNext(msg.obj);
                        break;

                    case 15:
                        reLoad(mInfo);
                        break;

                    // Codes 35 and 36 are consumed here so they never reach processMessage.
                    case 35:
                    case 36:
                        break;
                    default:
                        processMessage(msg);
                        break;
                }
            }

        };
    }

    /**
     * 该方法子类需要自己实现，初始化不同模板ListView的资源
     */
    public abstract void initOnCreate();

    public abstract void initRes();

    public abstract void processLoading();

    public abstract void processMessage(Message msg);

    public abstract void initListViews();

    // 数据加载完毕进行的操作
    protected void completeLoading(Object object) {
        YWLogger.i(TAG, "mInfo:" + object + ",mAppList:" + mAppListViews);
        // Walks the lists from last to first, skipping any list that is null or whose adapter is
        // empty; with two lists and only list 0 filled, list 1 is skipped and only list 0 gets its
        // page data.
        int len = mContentCount - 1;
        for (int i = len; i >= 0; i--) {
            int j = mAppAdapters[i].getCount();
            YWLogger.i(TAG, i + " mAppAdapters.count:" + j);
            if (mAppListViews[i] == null || j <= 0) {
                continue;
            }
            YWLogger.i(TAG, "mAppListViews.count 1:" + mAppListViews[i].getChildCount());
            mAppListViews[i].addPageDataAll();
            YWLogger.i(TAG, "mAppListViews.count 2:" + mAppListViews[i].getChildCount());
        }

        for (int j = 0; j < mAppListViews.length; j++) {
            YWLogger.i(TAG, "mAppListViews child count: " + mAppListViews[j].getChildCount());
        }

        // The loading view is hidden only after all lists are filled.
        if (mLoadingView != null) {
            mLoadingView.clearAnimation();
            mLoadingView.findViewById(R.id.pp_loading_image).clearAnimation();
            mLoadingView.setVisibility(View.GONE);
        }

    }

    protected void onRefresh(int res) {
        // Valid indexes run from 0 to mContentCount - 1; with the default of 2, an index of 2 or
        // -1 is ignored.
        if (res < 0 || res >= mContentCount) {
            return;
        }
        mAppListViews[res].refreshPageAll();
    }

    protected void errorLoading(Object object) {
        // The error display happens only when the screen has a scroll view; otherwise the loading
        // view stays as it was.
        if (mAppIsoScrollView != null) {
            if (mLoadingView != null) {
                mLoadingView.setVisibility(View.GONE);
            }
            if (mErrorView != null) {
                mErrorView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hook called just before completeLoading for message 4; empty by default.
     */
    public void preCompleteLoading(Message msg) {

    }

    /**
     * Hook called just before handlerRefresh for message 6; empty by default.
     */
    public void prehandlerRefresh(Message msg) {

    }

    protected void clearData() {
        int len = mContentCount;
        for (int i = 0; i < len; i++) {
            // Lists are cleared in place, so the list objects handed to the adapters in init stay
            // the same.
            if (mAdaterDataLists[i] != null) {
                ((List<Map<String, Object>>) mAdaterDataLists[i]).clear();
            }
        }
    }

    protected synchronized void initDatalist(List<Map<String, Object>> datalist, List<Map<String, Object>> infoList) {

        // Null or empty new data leaves the old list untouched.
        if (infoList == null || infoList.size() < 1) {
            return;
        }
        if (datalist == null) {
            datalist = new ArrayList<Map<String, Object>>();
        } else {
            // An existing list is emptied and refilled in infoList order, keeping the same list
            // object.
            datalist.clear();
        }

        for (int i = 0; i < infoList.size(); i++) {
            datalist.add(infoList.get(i));
        }
    }

}
