/*
 * Loads one page of ringtone categories, from the cache when allowed or otherwise by GET, with
 * YWRingCategoryResType parsing the stream directly. The items are appended to the shared
 * YWViewInfo and the Handler is notified. Only a network load that leaves at least one item in the
 * list is saved back to the cache; an empty list is reported as code 5. mHandler, mInfo and mType
 * are not declared here, so they are the superclass's fields.
 */
package com.yw.store.service.http.runnable;

import android.os.Handler;

import com.yw.store.YWApplication;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.common.CacheManager;
import com.yw.store.service.http.YWRingCategoryResType;
import com.yw.store.service.httpclient.ApiClient;

import java.io.InputStream;

/**
 * 同步彩铃分类信息
 */

public class YWRingCategoryRunnable extends YWRunnable {

    private static final String CACHE_KEY = "ring_category_list_";
    private String mTargetUrl = "";

    public YWRingCategoryRunnable(YWViewInfo info, Handler handler) {
        mHandler = handler;
        mInfo = info;
        mType = new YWRingCategoryResType();
        // pageno counts from zero, so pageno 0 fetches list_1.html.
        mTargetUrl = BASE_URL + info.catedoryid + "/list_" + (info.pageno + 1) + ".html";
    }

    @Override
    public void run() {
        // The key has the same shape as the save below; category 3 and page 1 give
        // "ring_category_list_3_1".
        String key = CACHE_KEY + (int) mInfo.catedoryid + "_" + mInfo.pageno;
        boolean isCache = isReadCache();
        CacheManager cm = YWApplication.APPLICATION.getmCacheManager();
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

        YWRingCategoryResType.YWCategoryData d = (YWRingCategoryResType.YWCategoryData) mType.getData();
        mInfo.islast = mType.isLast();
        mInfo.Loaded = true;
        // Tag 6 discards earlier items and resets pageno to 0 before this page is appended.
        if (mInfo.tag == 6) {
            mInfo.Loaded = false;
            mInfo.pageno = 0;
            mInfo.dataList.clear();
        }

        for (int i = 0; i < d.infoList.size(); i++) {
            mInfo.dataList.add(d.infoList.get(i));
        }

        if (mInfo.dataList != null && mInfo.dataList.size() >= 1) {
            d.infoList.clear();
            // The whole mInfo, with its accumulated list, is stored under this page's key. A later
            // cache hit on this key therefore appends every item gathered up to this page.
            cm.saveObject(mInfo, key);
            sendInfoMsg(mHandler, mInfo, mInfo.tag);
        } else {
            sendInfoMsg(mHandler, mInfo, 5);
        }

    }
}
