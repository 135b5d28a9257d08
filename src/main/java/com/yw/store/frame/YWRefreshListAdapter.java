/*
 * Appends pages of items to the adapter's list from a shared page info whose dataList a loader
 * fills. startPreLoadNextPage marks a preload once less than one page lies beyond the shown item,
 * and getNextNeedLoadPageInfo advances the page number for that request. Fetched data is appended
 * by startLoadNextPage if the preload already finished, or by setNextPageData if it arrives after
 * a load was requested. addNextData then empties the info's list and resets both flags.
 */
package com.yw.store.frame;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.yw.store.bean.YWViewInfo;
import com.yw.store.fragment.adapter.YWAppListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 滑动到底部支持加载新数据的adapter，并且支持预加载，但是需要手动进行调用加载下面一页
 * 
 */
public class YWRefreshListAdapter extends YWAppListAdapter {

    /** 下一页数据的加载状态：0没加载，1开始加载，2完成加载 */
    public final static byte NO_PRE_LOAD = 0;
    public final static byte PRE_LOADING = 1;
    public final static byte PRE_LOADED = 2;
    
    /** 是否请求加载下一页数据 */
    protected boolean mNextLoading;
    /**
     * True from a started preload until the data is appended or loadNextError runs.
     */
    protected boolean mNextPreLoading;
    protected YWViewInfo mPageInfo;
    /**
     * Copied from the page info's islast on each append; it stops further preloads and page
     * requests.
     */
    private boolean mIslast;
    
    public YWRefreshListAdapter(Fragment fragment, Context context) {
        super(fragment, context);
    }

    public YWRefreshListAdapter(Fragment fragment, Context context, YWViewInfo info) {
        super(fragment, context);
        mPageInfo = info;
        mDataList = new ArrayList<Map<String, Object>>();
        mHandler = new Handler();
    }

    /**
     * 告诉适配器开始加载下一页数据
     * 
     * @return 预加载状态
     */
    public byte startLoadNextPage() {
        byte state;
        mNextLoading = true;
        if (mNextPreLoading) { // 已开始预加载
            List<Map<String, Object>> list = mPageInfo.dataList;
            if (list == null || list.size() == 0) { // 预加载没加载完成，等待listener的回调
                state = PRE_LOADING;
            } else { // 预加载已经加载完成，直接更新
                state = PRE_LOADED;
                addNextData();
            }
        } else {
            state = NO_PRE_LOAD;
        }
        return state;
    }
    /**
     * 刷新页数据
     */
    public void refreshPageData() {
        // A page list that another load of the same info already took leaves the shown items.
        if(mDataList.size() > 0 && mPageInfo.dataList.size() > 0){
            mDataList.clear();
        }
        addNextData();
    }

    /** 加载下一页组件数据错误时，直接将mNextLoading置为false */
    public boolean loadNextError() {
        // Returns whether a requested load was waiting on the failed one, clearing both flags.
        mNextPreLoading = false;
        if (mNextLoading) {
            mNextLoading = false;
            return true;
        }
        return false;
    }

    /** 设置下一页数据 */
    public boolean setNextPageData() {
        boolean result = true;
        if (mNextLoading) {
            addNextData();
        } else {
            result = false;
        }
        return result;
    }

    /**
     * 判断是否需要提前加载下一页数据
     * 
     * @param curCount
     *            当前显示的最后一个item
     */
    public boolean startPreLoadNextPage(int curCount) {
        boolean result;
        if (mNextPreLoading || mIslast) {
            result = false;
        } else {
            // Example: 30 items, 10 per page, last shown 25: 5 left, so the preload starts; last
            // shown 15: 15 left, so it does not.
            if (getCount() - curCount < getPageNum()) {
                mNextPreLoading = true;
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }
    /** 下一页的数据 */
    private synchronized void addNextData() {
        // Appends and notifies, then empties the info's list, so an empty list later means the
        // next page has not arrived.
        mDataList.addAll(mPageInfo.dataList);
        notifyDataSetChanged();
        mPageInfo.dataList.clear();
        mIslast = mPageInfo.islast;
        mNextPreLoading = false;
        mNextLoading = false;
    }

    /**
     * 获取下一页数据的info，页数+1
     * 
     * @return
     */
    public YWViewInfo getNextNeedLoadPageInfo() {
        // Returns the shared info object itself with its page number advanced, or null after the
        // last page.
        final YWViewInfo info = mIslast ? null : mPageInfo;
        if (info != null) {
            info.pageno++;
            info.tag = 7;
        }
        return info;
    }

    /** 是否可以加载下一页数据 */
    public boolean canLoadNextPage() {
        return !mIslast;
    }

    /** 是否在预加载下一页数据的过程中 */
    public boolean isPreLoadNext() {
        return mNextPreLoading;
    }

    /** 当前页面显示的info */
    public YWViewInfo getPageInfo() {
        return mPageInfo;
    }
}
