/*
 * Loads one page of ringtones for a category, from the cache when allowed or otherwise by GET
 * parsed by YWRingListResType. It appends them to the shared YWViewInfo together with the ring
 * count and total size taken from the response. Every successful network load is saved to the
 * cache under the category and page before the Handler is notified with the caller's tag.
 */
package com.yw.store.service.http.runnable;

import android.os.Handler;

import com.yw.store.YWApplication;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.common.CacheManager;
import com.yw.store.service.http.YWResType;
import com.yw.store.service.http.YWRingListResType;
import com.yw.store.service.httpclient.ApiClient;

import java.io.InputStream;

/**
 * 彩铃数据同步
 */

public class YWRingListByCategoryRunnable extends YWRunnable {

    private static final String CACHE_KEY = "ring_list_by_category_";
    private Handler mHandler = null;
    private String mTargetUrl = "";
    private YWResType mType = null;

    /**
     * mInfo is not declared here, so it is the superclass field. The mHandler and mType declared
     * above hide the inherited fields of the same name that YWRingCategoryRunnable uses.
     */
    public YWRingListByCategoryRunnable(YWViewInfo info, Handler handler) {
        mHandler = handler;
        mInfo = info;
        mType = new YWRingListResType();
        // pageno counts from zero: pageno 0 requests list_1.html.
        mTargetUrl = BASE_URL + info.catedoryid + "/list_" + (info.pageno + 1) + ".html";
    }

    @Override
    public void run() {
        String key = CACHE_KEY + (int) mInfo.catedoryid + "_" + mInfo.pageno;
        boolean isCache = isReadCache();
        CacheManager cm = YWApplication.APPLICATION.getmCacheManager();
        // On a hit only islast, Loaded and the items are restored; ringCount and ringTotalSize
        // keep their current values.
        if (cm.isReadDataCache(key) && isCache) {
            try {
                YWViewInfo info = (YWViewInfo) cm.readObject(key);
                if (info != null) {
                    mInfo.islast = info.islast;
                    mInfo.Loaded = info.Loaded;
                    for (int i = 0; i < info.dataList.size(); i++) {
                        mInfo.dataList.add(info.dataList.get(i));
                    }
                    sendInfoMsg(mHandler, mInfo, mInfo.tag);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        InputStream is = null;

        try {
            is = ApiClient.http_getStream(YWApplication.APPLICATION, mTargetUrl);
        } catch (Exception e) {
            // A failed fetch rolls pageno back by one, never below zero; the parse failure below
            // does not.
            if (mInfo.pageno > 0) {
                mInfo.pageno--;
            }
            sendInfoMsg(mHandler, mInfo, 5);
            return;
        }

        try {
            mType.setResListData(is);
        } catch (Exception e) {
            e.printStackTrace();
            sendInfoMsg(mHandler, mInfo, 5);
            return;
        }

        YWRingListResType.YWRingListDataInfo d = (YWRingListResType.YWRingListDataInfo) mType.getData();
        // The totals come from each response and overwrite those of earlier pages.
        mInfo.ringCount = d.total;
        mInfo.ringTotalSize = d.totalRingSize;
        mInfo.islast = mType.isLast();
        mInfo.Loaded = true;
        // Tag 6 clears the list and resets pageno to 0 before this page's items are appended.
        if (mInfo.tag == 6) {
            mInfo.Loaded = false;
            mInfo.pageno = 0;
            mInfo.dataList.clear();
        }

        for (int i = 0; i < d.infoList.size(); i++) {
            mInfo.dataList.add(d.infoList.get(i));
        }
        // The parsed list is emptied and detached once its items have moved into mInfo.dataList.
        d.infoList.clear();
        d.infoList = null;

        // Saved whether or not the page added items, unlike the category loader.
        cm.saveObject(mInfo, key);
        sendInfoMsg(mHandler, mInfo, mInfo.tag);
    }

}
