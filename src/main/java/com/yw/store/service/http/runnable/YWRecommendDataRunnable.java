/*
 * Loads one page of app entries for a category and appends them to the shared YWViewInfo before
 * notifying the Handler, preferring the cache. Cached pages are keyed by category id and page
 * number. On a miss, the page is fetched by GET, stripped of HTML tags and parsed by
 * YWRecommendResType. mInfo is not declared here, so it comes from the superclass, as do BASE_URL,
 * isReadCache and sendInfoMsg.
 */
package com.yw.store.service.http.runnable;

import android.os.Handler;

import com.yw.store.YWApplication;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.common.CacheManager;
import com.yw.store.service.http.YWRecommendResType;
import com.yw.store.service.httpclient.ApiClient;
import com.yw.store.utils.IOStreamUtils;
import com.yw.store.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 同步或加载APK信息
 */
public class YWRecommendDataRunnable extends YWRunnable {

    private static final String CACHE_KEY = "app_list_by_category_";
    private static final String GET_URL = BASE_URL;
    private Handler mHandler = null;
    private String mTargetUrl = "";
    private YWRecommendResType mType = null;

    public YWRecommendDataRunnable(YWViewInfo info, Handler handler) {
        mHandler = handler;
        mInfo = info;
        mType = new YWRecommendResType();
        // pageno counts from zero while the requested pages count from one: pageno 0 requests
        // list_1.html, and pageno 2 requests list_3.html.
        mTargetUrl = GET_URL + info.catedoryid + "/list_" + (info.pageno + 1) + ".html";
    }

    @Override
    public void run() {
        System.out.println("YWRecommendDataRunnable   mTargetUrl" + mTargetUrl);
        // catedoryid is cast to int for the key, so category 12 and page 0 give
        // "app_list_by_category_12_0".
        String key = CACHE_KEY + (int) mInfo.catedoryid + "_" + mInfo.pageno;
        boolean isCache = isReadCache();
        CacheManager cm = YWApplication.APPLICATION.getmCacheManager();
        // Both the cache manager and isReadCache must allow it; a failed or null read falls
        // through to the network.
        if (cm.isReadDataCache(key) && isCache) {
            try {
                YWViewInfo info = (YWViewInfo) cm.readObject(key);
                if (info != null) {
                    mInfo.islast = info.islast;
                    mInfo.Loaded = info.Loaded;
                    // Cached items are appended, not substituted, so they land after whatever
                    // mInfo.dataList already holds.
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

        String result = "";
        InputStream is = null;

        try {
            is = ApiClient.http_getStream(YWApplication.APPLICATION, mTargetUrl);
        } catch (Exception e) {
            // pageno is rolled back one step, never below zero, so a runnable built later from
            // this info targets the failed page again.
            if (mInfo.pageno > 0) {
                mInfo.pageno--;
            }
            sendInfoMsg(mHandler, mInfo, 5);
            return;
        }

        try {
            result = IOStreamUtils.inputStream2String(is);
            result = StringUtils.cancelHtmlTags(result);
        } catch (Exception e) {
            if (mInfo.pageno > 0) {
                mInfo.pageno--;
            }
            // A read or tag-stripping failure sends code 66 with whatever text was read so far.
            sendInfoMsg(mHandler, result, 66);
            e.printStackTrace();
            return;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            mType.setResListData(result);
        } catch (Exception e) {
            // A parse failure sends code 66 but leaves pageno as it is.
            sendInfoMsg(mHandler, result, 66);
            return;
        }

        YWRecommendResType.YWApkDataInfo d = (YWRecommendResType.YWApkDataInfo) mType.getData();
        mInfo.islast = mType.isLast();
        mInfo.Loaded = true;
        // Tag 6 clears the list and resets pageno to 0 before this page's items are appended. The
        // list then holds only this page, and Loaded is left false.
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

        sendInfoMsg(mHandler, mInfo, mInfo.tag);
    }

}
