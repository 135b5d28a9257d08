/*
 * A worker that fetches one page of a wallpaper category as a stream, lets YWWPListResType parse
 * it, and appends the parsed rows to mInfo.dataList before sending mInfo.tag to the handler; a
 * failed fetch or parse sends its own message code instead.
 */
package com.yw.store.service.http.runnable;

import android.os.Handler;

import com.yw.store.YWApplication;
import com.yw.store.base.YWBaseMessage;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.service.http.YWWPListResType;
import com.yw.store.service.httpclient.ApiClient;

import java.io.InputStream;

/**
 * 壁纸列表，每行两张。
 */
public class YWWallpaperListRunnable extends YWRunnable {

    private String mTargetUrl = "";

    public YWWallpaperListRunnable(YWViewInfo info, Handler handler) {
        mHandler = handler;
        mInfo = info;
        mType = new YWWPListResType();
        // pageno counts from 0 while the page files count from 1: category 12 at pageno 0 requests
        // BASE_URL + "12/list_1.html".
        mTargetUrl = BASE_URL + info.catedoryid + "/list_" + (info.pageno + 1) + ".html";
    }

    @Override
    public void run() {
        InputStream is = null;
        try {
            is = ApiClient.http_getStream(YWApplication.APPLICATION, mTargetUrl);
        } catch (Exception e) {
            // pageno is stepped back on a failed fetch but never below 0.
            if (mInfo.pageno > 0) {
                mInfo.pageno--;
            }
            sendInfoMsg(mHandler, mInfo, YWBaseMessage.NETWORK_ERROR);
            return;
        }

        try {
            mType.setResListData(is);
        } catch (Exception e) {
            e.printStackTrace();
            sendInfoMsg(mHandler, mInfo, 5);
            return;
        }

        YWWPListResType.YWWPListDataInfo d = (YWWPListResType.YWWPListDataInfo) mType.getData();
        // Unlike the update list, whether this is the last page comes from the parser.
        mInfo.islast = mType.isLast();
        mInfo.Loaded = true;
        // A full refresh drops the rows already shown before adding this page.
        if (mInfo.tag == YWBaseMessage.COMPLETE_REFRESH) {
            mInfo.Loaded = false;
            mInfo.pageno = 0;
            mInfo.dataList.clear();
        }
        for (int i = 0; i < d.infoList.size(); i++) {
            mInfo.dataList.add(d.infoList.get(i));
        }
        d.infoList.clear();
        sendInfoMsg(mHandler, mInfo, mInfo.tag);
    }
}
