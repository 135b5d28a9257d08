/*
 * Drives a paged, pull-to-refresh list on top of BaseFragment: subclasses supply resources, the
 * actual requests (processLoading) and extra message handling, while this class wires up the list
 * view and routes list callbacks and results. Each request is a YWViewInfo whose tag is set to 4
 * for the first load or 6 for a refresh, and a next-page request is made from the adapter's next
 * page info. Results come back as Messages through a weakly referencing handler. There, what 4, 6
 * and 7 finish a first load, a refresh or a next page, 5 reports a failure routed by the info's
 * tag, and any other code goes to processMessage. onCreate starts the first load before any view
 * exists, and onActivityCreated binds the views afterwards.
 */
package com.yw.store.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.yw.store.R;
import com.yw.store.YWApplication;
import com.yw.store.base.YWLogger;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.frame.YWIListView;
import com.yw.store.frame.YWRefreshListAdapter;
import com.yw.store.frame.YWRefreshListView;
import com.yw.store.utils.DialogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

public abstract class ListViewFragment extends BaseFragment implements YWIListView.OnRefreshListener {
    private static final String TAG = "ListViewFragment";
    protected YWIListView mAppListView = null;
    protected byte mResId;
    protected YWRefreshListAdapter mAppAdapter;
    protected YWViewInfo mInfo;
    /**
     * True until the first onActivityCreated finishes; later calls on the same instance skip the
     * view lookup and only refresh the adapter and the list state.
     */
    protected boolean isFirstCreated = true;
    protected Button mErrorButton;
    protected YWApplication mApplication;
    /**
     * Page name reported to MobclickAgent; onCreate replaces it with the concrete subclass's
     * simple name, so each subclass is tracked separately.
     */
    private String mFragmentName = "fragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = (YWApplication) getActivity().getApplication();
        mLoadingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
        // mInfo must exist before initBaseOnCreate, because firstLoad hands it straight to
        // processLoading.
        mInfo = new YWViewInfo();
        mInfo.Loaded = false;
        mInfo.dataList = new ArrayList<Map<String, Object>>();
        initBaseOnCreate();
        mFragmentName = this.getClass().getSimpleName();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initBaseOnCreated();
    }

    /**
     * Order matters: initRes runs first so subclass resources are ready, including mAppAdapter,
     * which onActivityCreated attaches to the list. The handler is then created so it exists when
     * firstLoad issues the first request.
     */
    private void initBaseOnCreate() {
        initRes();
        initHandler();
        firstLoad(mInfo);
    }

    private void initBaseOnCreated() {
        if (isFirstCreated) {
            // The layout must contain error_fresh_btn, and its click retries the first load
            // through onFirstReLoadingClick.
            mErrorButton = (Button) getView().findViewById(R.id.error_fresh_btn);
            mErrorButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onFirstReLoadingClick(v);
                }
            });
            mAppListView = (YWIListView) getView().findViewById(
                    R.id.app_refresh_listview);
            // Without a list view in the layout, no refresh, adapter or scroll wiring happens.
            if (mAppListView != null) {
                mAppListView.setOnRefreshListener(this);
                mAppListView.setEmptyView(getView().findViewById(R.id.refresh_empty_view));
                mAppListView.setAdapter(mAppAdapter);
                mAppListView.setUpRefreshable(false);
                // onScrollListener is inherited and is attached only when the implementation is an
                // AbsListView, since setOnScrollListener is defined there.
                if (mAppListView instanceof AbsListView) {
                    ((AbsListView) mAppListView)
                            .setOnScrollListener(onScrollListener);
                }
            }
            // 子类对应的其他组件的初始化要放在此函数中，避免相应组件未初始化，而导致在onActivityCreated执行时逻辑处理崩溃，特别添加此回调函数
            initOnCreated();
        }
        // On a later onActivityCreated the views are not looked up again; the existing adapter is
        // told to redraw and the list re-applies its current loading state.
        if (!isFirstCreated) {
            mAppAdapter.notifyDataSetChanged();
            ((YWRefreshListView) mAppListView).refreshCurrentState();
        }
        isFirstCreated = false;
    }

    /**
     * Resets to page 0 and tags the request 4, so a failure is handled by case 4 in
     * onErrorLoading.
     */
    public void firstLoad(YWViewInfo info) {
        info.pageno = 0;
        info.tag = 4;
        processLoading(info);
        mDownLoadState = 0;
    }

    /**
     * Retry for a failed first load: the request held in mInfo is reissued with Loaded cleared.
     */
    public void onFirstReLoadingClick(View view) {
        mInfo.Loaded = false;
        processLoading(mInfo);
    }
    
    /**
     * Empties the adapter and shows the list's refresh-loading state, then reloads from mInfo. The
     * adapter's page info is only checked for presence, and when it is absent nothing is
     * requested.
     */
    public void refreshChangeDataSource() {
    	YWRefreshListAdapter adapter = (YWRefreshListAdapter) mAppListView.getAdapter();
    	adapter.mDataList.clear();
    	adapter.notifyDataSetChanged();
    	mAppListView.refreshLoading();
    	YWViewInfo info = adapter.getPageInfo();
    	
    	if (info == null) {
			Log.e(TAG, "error onLoadMore the pageInfo is null");
		} else {
			mInfo.Loaded = false;
			processLoading(mInfo);
		}
    }

    protected abstract void initRes();

    protected abstract void initOnCreated();

    protected abstract void processLoading(YWViewInfo info);

    protected abstract void processMessage(Message msg);
    
    public void reStartLoadingAnimIfNeed() {
    	mAppListView.reStartLoadingAnimIfNeed();
    }
    
	public void reStartLoadingMoreAnimIfNeed() {
		mAppListView.reStartLoadingMoreAnimIfNeed();
	}

    /**
     * Case 4 runs the preCompleteLoading hook before the list is updated, and case 6 marks the
     * info Loaded before onRefreshComplete.
     */
    private void handleMessage(Message msg) {
        YWLogger.i(TAG,"receive msg what:" + msg.what);
        switch (msg.what) {
            case 4:
                preCompleteLoading(msg);
                onFirstLoadingComplete((YWViewInfo) msg.obj);
                mDownLoadState = 2;
                break;
            case 5:
                onErrorLoading((YWViewInfo) msg.obj);
                break;
            case 6:
                YWViewInfo info = (YWViewInfo) msg.obj;
                info.Loaded = true;
                onRefreshComplete(info);
                break;
            case 7:
                onNextLoadingComplete((YWViewInfo) msg.obj);
                break;
            default:
                processMessage(msg);
        }
    }

    /**
     * Hook, empty by default, that lets a subclass see the raw first-load message before the
     * adapter refreshes.
     */
    public void preCompleteLoading(Message msg) {

    }

    private void initHandler() {
        mHandler = new MessageHandler(this);
    }

    /**
     * Static, so it holds no implicit reference to the fragment. The weak reference lets a
     * destroyed fragment be collected while messages are still queued; messages that arrive after
     * that are dropped.
     */
    static class MessageHandler extends Handler {
        private WeakReference<ListViewFragment> mOuter;

        public MessageHandler(ListViewFragment parent) {
            mOuter = new WeakReference<ListViewFragment>(parent);
        }

        @Override
        public void handleMessage(Message msg) {
            ListViewFragment parent = mOuter.get();
            if (parent != null) {
                parent.handleMessage(msg);
            }
        }
    }

    @Override
    public void onRefresh(YWIListView listView) {
        int tag = 0;
        Log.i(TAG, "onRefresh");
        YWRefreshListAdapter adapter = (YWRefreshListAdapter) listView.getAdapter();
        YWViewInfo info = adapter.getPageInfo();
        if (info != null) {
            // Saves the current page so a failed refresh can restore it: pageno 3 becomes
            // oldPageno 3 and pageno 0, and case 6 in onErrorLoading sets pageno back to 3.
            info.oldPageno = info.pageno;
            info.pageno = 0;
            info.tag = 6;
            tag = 6;
        } else {
            Log.e(TAG, "error onLoadMore the pageInfo is null");
            return;
        }

        if (tag > 0) {
            processLoading(info);
        }
    }

    @Override
    public void onLoadMore(YWIListView listView) {
        int tag = 0;
        YWLogger.i(TAG,"onLoadMore");
        YWRefreshListAdapter adapter = (YWRefreshListAdapter) listView.getAdapter();

        // The adapter decides the branch. A result of 2 ends load-more at once with
        // loadNextComplete(false), and 1 does nothing. Any other value fetches the next page info
        // and loads it; the local tag 7 only gates the request and does not change info.tag.
        byte canLoad = adapter.startLoadNextPage();

        switch (canLoad) {
            case 2:
                listView.loadNextComplete(false);
                break;
            case 1:
                break;
            default:
                YWViewInfo info = adapter.getNextNeedLoadPageInfo();
                if (info != null) {
                    tag = 7;
                } else {
                    Log.e(TAG, "error onLoadMore the pageInfo is null");
                    return;
                }

                if (tag > 0) {
                    processLoading(info);
                    mDownLoadState = 3;
                }
        }
    }

    @Override
    public void onReLoadMore(YWIListView listView) {
        // Retries with the adapter's current page info as it is, without touching its page number
        // or tag.
        YWRefreshListAdapter adapter = (YWRefreshListAdapter) listView.getAdapter();
        YWViewInfo info = adapter.getPageInfo();
        if (info != null) {
            processLoading(info);
        } else {
            Log.e(TAG, "error onReLoadMore the pageInfo is null");
        }
    }

    @Override
    public void onPreLoadMore(YWIListView listView) {
        Log.i(TAG, "onPreLoadMore");
        YWRefreshListAdapter adapter = (YWRefreshListAdapter) listView.getAdapter();
        // Requests the next page ahead of time; with no next page info, the adapter is put into
        // its load-error state instead.
        YWViewInfo info = adapter.getNextNeedLoadPageInfo();
        if (info != null) {
            processLoading(info);
        } else {
            Log.e(TAG, "error onPreLoadMore the pageInfo is null");
            adapter.loadNextError();
        }
    }

    protected void onErrorLoading(YWViewInfo info) {
        // Failures are routed by the tag the request carried; any other tag is ignored.
        switch (info.tag) {
            case 4:
                mAppListView.firstLoadingComplete(true);
                mDownLoadState = 1;
                break;
            case 6:
                info.pageno = info.oldPageno;
                info.oldPageno = 0;
                mAppListView.refreshComplete(true);
                DialogHelper.showShortToast(mApplication, R.string.network_exception_refresh_failed);
                break;
            case 7:
                YWRefreshListAdapter adapter = (YWRefreshListAdapter) mAppListView.getAdapter();
                // The list's load-more footer is switched to its error state only if the adapter
                // accepts the error.
                if (adapter.loadNextError()) {
                    mAppListView.loadNextComplete(true);
                }
                mDownLoadState = 4;
                break;
        }
    }

    protected void onFirstLoadingComplete(YWViewInfo info) {
        YWIListView listView = mAppListView;
        YWRefreshListAdapter adapter = (YWRefreshListAdapter) listView.getAdapter();
        // The adapter refreshes from its own page data; the info argument is not read here.
        adapter.refreshPageData();
        listView.firstLoadingComplete(false);
        mDownLoadState = 2;
    }

    protected void onNextLoadingComplete(YWViewInfo info) {
        YWIListView listView = mAppListView;
        YWRefreshListAdapter adapter = (YWRefreshListAdapter) listView.getAdapter();
        // The footer is reset only when the adapter actually took the next page's data.
        boolean isSetNext = adapter.setNextPageData();
        if (isSetNext)
            listView.loadNextComplete(false);
        mDownLoadState = 5;
    }

    protected void onRefreshComplete(YWViewInfo info) {
        YWIListView listView = mAppListView;
        YWRefreshListAdapter adapter = (YWRefreshListAdapter) listView.getAdapter();
        adapter.refreshPageData();
        listView.refreshComplete(false);
        mDownLoadState = 2;
    }

    @Override
    public void onListItemClick(View view) {
        // Item data travels as a tag keyed pp_app_list_item on the row's download button, so every
        // row layout must contain app_item_download_btn.
        Object data = view.findViewById(
                R.id.app_item_download_btn).getTag(R.id.pp_app_list_item);
        showDetailsDialog(data);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mFragmentName);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts whichever loading and load-more animations the list reports as needed, then
        // opens the analytics page under the same name that onPause closes.
        reStartLoadingAnimIfNeed();
        reStartLoadingMoreAnimIfNeed();
        MobclickAgent.onPageStart(mFragmentName);
    }

    @Override
    public void onDestroy() {
        // A null token matches everything, so every queued message and callback is dropped and no
        // result reaches the fragment after destroy; mHandler stays null from here on.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        super.onDestroy();
    }

}
