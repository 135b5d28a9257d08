/*
 * Fetches one page of reviews for an app and appends them to the shared YWViewInfo. The
 * constructor loads the page number and app id into YWReviewResType's parameters. run() posts
 * them, reads the body and checks the status, desc and data envelope, then hands the "data" text
 * to the res type for parsing. Network, read and data-parse failures send code 5, and a bad
 * envelope sends code 65 with the raw body.
 */
package com.yw.store.service.http.runnable;

import android.os.Handler;

import com.yw.platform.log.YWLogger;
import com.yw.store.YWApplication;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.service.http.YWResType;
import com.yw.store.service.http.YWReviewResType;
import com.yw.store.service.httpclient.ApiClient;
import com.yw.store.utils.IOStreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YWReviewListRunnable extends YWRunnable {

    private static final String GET_URL = "http://mobile.store.example/?m=guestBook&action=getList";
    private Handler mHandler = null;
    private YWViewInfo mInfo = null;
    YWResType mType = null;

    public YWReviewListRunnable(YWViewInfo info, Handler handler) {
        mHandler = handler;
        mInfo = info;
        mType = new YWReviewResType();
        // Parameters are captured at construction, so later changes to mInfo.pageno don't affect
        // this request.
        mType.setParam(1, mInfo.pageno);
        mType.setParam(7, mInfo.appId);
    }

    @Override
    public void run() {
        Map<String, Object> maps = mType.getParamsMap();
        InputStream is = null;

        try {
            is = ApiClient._postStream(YWApplication.APPLICATION,
                    GET_URL, maps, null, false);
        } catch (Exception e) {
            sendInfoMsg(mHandler, mInfo, 5);
            return;
        }

        String result = "";
        try {
            result = IOStreamUtils.inputStream2String(is);
        } catch (IOException e) {
            sendInfoMsg(mHandler, mInfo, 5);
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

        JSONObject jobj = null;
        String dataStr = "";
        try {
            jobj = new JSONObject(result);
            // status and desc are stored before "data" is parsed, so they stay set even when code
            // 5 follows.
            mInfo.status = jobj.getInt("status");
            mInfo.desc = jobj.getString("desc");
            dataStr = jobj.getString("data");
        } catch (JSONException e) {
            sendInfoMsg(mHandler, result, 65);
            return;
        }

        YWLogger.i("YWReviewListRunnable", dataStr);

        try {
            mType.setResListData(dataStr);
        } catch (Exception e) {
            sendInfoMsg(mHandler, mInfo, 5);
            return;
        }

        YWReviewResType.PPReviewsData d = (YWReviewResType.PPReviewsData) mType.getData();
        mInfo.islast = mType.isLast();
        mInfo.Loaded = true;
        // Tag 6 clears the list and sets pageno to 1 before this page's items are appended.
        if (mInfo.tag == 6) {
            mInfo.Loaded = false;
            mInfo.pageno = 1;
            mInfo.dataList.clear();
        }

        for (int i = 0; i < d.infoList.size(); i++) {
            mInfo.dataList.add(d.infoList.get(i));
        }
        // An empty result, including a tag-6 reset that finds no reviews, is reported as code 5
        // instead of with the caller's tag.
        if (mInfo.dataList != null && mInfo.dataList.size() >= 1) {
            d.infoList.clear();
            sendInfoMsg(mHandler, mInfo, mInfo.tag);
        } else {
            sendInfoMsg(mHandler, mInfo, 5);
        }
    }
}
