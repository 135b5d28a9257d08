/*
 * Posts a reply to an existing question ticket, with an optional image file, and reports the
 * outcome to a Handler. The reply succeeds when the response parses as JSON with "status" and
 * "desc"; both go as strings in a map with code 67. A network failure sends code 5 with an empty
 * string, and a body without those keys sends code 65 with the raw text.
 */
package com.yw.store.service.http.runnable;

import android.os.Handler;

import com.yw.store.YWApplication;
import com.yw.store.bean.YWSubmitQuestion;
import com.yw.store.service.httpclient.ApiClient;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交问题回复
 */
public class YWQuesReplyRunnable extends YWRunnable {

    private Handler mHandler = null;
    private YWSubmitQuestion mQuestion = null;
    private static final String GET_URL = "http://www.store.example/?m=appTicket&action=addReply";

    public YWQuesReplyRunnable(YWSubmitQuestion question, Handler handler) {
        mHandler = handler;
        mQuestion = question;
    }

    @Override
    public void run() {
        String result = "";
        Map<String, Object> maps = new HashMap<String, Object>();
        maps.put("id", mQuestion.questioId);
        maps.put("content", mQuestion.content);
        // The files map is replaced by null when there is no image, so the request carries only
        // the id and content fields.
        Map<String, File> files = new HashMap<String, File>();
        if (mQuestion.extraimg != null) {
            files.put("extraimg", mQuestion.extraimg);
        } else {
            files = null;
        }
        try {
            result = ApiClient._postString(YWApplication.APPLICATION,
                    GET_URL, maps, files, false);
        } catch (Exception e) {
            sendInfoMsg(mHandler, result, 5);
            return;
        }
        Map<String, String> map = new HashMap<String, String>();

        JSONObject jobj = null;
        try {
            jobj = new JSONObject(result);
            int status = jobj.getInt("status");
            String desc = jobj.getString("desc");
            // status is turned into text so the map holds only strings; for example status 1
            // becomes "1".
            map.put("status", status + "");
            map.put("desc", desc);
        } catch (JSONException e) {
            sendInfoMsg(mHandler, result, 65);
            return;
        }
        sendInfoMsg(mHandler, map, 67);
    }
}
