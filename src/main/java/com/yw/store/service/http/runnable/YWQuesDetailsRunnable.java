/*
 * Fetches one question ticket with its reply thread and passes it to a UI Handler. The constructor
 * fixes the target URL from info.key. run() downloads the body as a stream, reads it into a string
 * and copies the top-level status and desc into the shared YWViewInfo. parseJson then turns the
 * "data" object into a QuestionDetails stored in mInfo.data. Each path ends in one sendInfoMsg
 * call and a return: code 5 when the stream can't be opened, 65 when reading or top-level JSON
 * parsing fails, and 4 otherwise.
 */
package com.yw.store.service.http.runnable;

import android.os.Handler;

import com.yw.store.YWApplication;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.service.httpclient.ApiClient;
import com.yw.store.utils.IOStreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题详情及回答
 */
public class YWQuesDetailsRunnable extends YWRunnable {

    private static final String GET_URL = "http://www.store.example/?m=appTicket&action=getTicket";
    private Handler mHandler = null;
    private YWViewInfo mInfo = null;
    private String mTargetUrl = "";

    public YWQuesDetailsRunnable(YWViewInfo info, Handler handler) {
        mHandler = handler;
        mInfo = info;
        // The URL is computed once here, so later changes to info.key don't reach this runnable.
        mTargetUrl = GET_URL + "&id=" + info.key;
    }

    @Override
    public void run() {
        // Starts empty, so the failure messages below carry an empty string when nothing was read.
        String result = "";
        System.out.println("url:" + mTargetUrl);
        InputStream is = null;

        try {
            is = ApiClient.http_getStream(YWApplication.APPLICATION, mTargetUrl);
        } catch (Exception e) {
            // With code 5 the payload is the still-empty result string, not mInfo.
            sendInfoMsg(mHandler, result, 5);
            return;
        }

        try {
            result = IOStreamUtils.inputStream2String(is);
        } catch (IOException e) {
            sendInfoMsg(mHandler, result, 65);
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

        JSONObject jobj = null;
        try {
            // status and desc are written into mInfo before "data" is parsed, so they stay set
            // even when parseJson returns null.
            jobj = new JSONObject(result);
            mInfo.status = jobj.getInt("status");
            mInfo.desc = jobj.getString("desc");
        } catch (JSONException e) {
            // On a non-JSON body the raw text is kept in mInfo.data, and the message also carries
            // the raw string.
            mInfo.data = result;
            sendInfoMsg(mHandler, result, 65);
            return;
        }
        // parseJson returns null when any required field of "data" is missing. That null is stored
        // and still sent with code 4, so receivers see it in mInfo.data.
        QuestionDetails qd = parseJson(jobj);
        mInfo.data = qd;
        System.out.println("result:" + result);
        sendInfoMsg(mHandler, mInfo, 4);
    }

    /**
     * Every scalar field of "data" is required: a missing one makes getString or getInt throw and
     * the whole result becomes null. Only "reply" is optional. Each reply element becomes a map
     * keyed by the same tag strings, with is_kefu as an int value and the other four as strings. A
     * reply lacking any of those keys also voids the whole result.
     */
    private QuestionDetails parseJson(JSONObject jobj) {
        if (null == jobj) {
            return null;
        }

        QuestionDetails qd = new QuestionDetails();
        try {
            JSONObject jo = jobj.getJSONObject("data");
            qd.title = jo.getString(QuestionDetails.TITLE_TAG);
            qd.ticket_no = jo.getString(QuestionDetails.TICKET_NO__TAG);
            qd.type_name = jo.getString(QuestionDetails.TYPE_TAG);
            qd.game_txt = jo.getString(QuestionDetails.GAME_TXT_TAG);
            qd.role_name = jo.getString(QuestionDetails.ROLE_NAME_TAG);
            qd.add_time = jo.getString(QuestionDetails.ADD_TIME_TAG);
            qd.status = jo.getInt(QuestionDetails.STATUS_TAG);
            qd.status_txt = jo.getString(QuestionDetails.STATUS_TEXT_TAG);
            qd.content = jo.getString(QuestionDetails.CONTENT_TAG);
            qd.extraimg = jo.getString(QuestionDetails.EXTRAING_TAG);
            JSONArray ja = null;
            // The inner try lets a missing or non-array "reply" leave ja null instead of
            // discarding the ticket.
            try {
                ja = jo.getJSONArray(QuestionDetails.REPLY_TAG);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (null != ja) {
                for (int i = 0; i < ja.length(); i++) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    JSONObject jo2 = ja.getJSONObject(i);
                    map.put(QuestionDetails.KEFU_TAG, jo2.getInt(QuestionDetails.KEFU_TAG));
                    map.put(QuestionDetails.USERNAME, jo2.getString(QuestionDetails.USERNAME));
                    map.put(QuestionDetails.CONTENT_TAG, jo2.getString(QuestionDetails.CONTENT_TAG));
                    map.put(QuestionDetails.EXTRAING_TAG, jo2.getString(QuestionDetails.EXTRAING_TAG));
                    map.put(QuestionDetails.ADD_TIME_TAG, jo2.getString(QuestionDetails.ADD_TIME_TAG));
                    qd.reply.add(map);
                }
            }
        } catch (JSONException e) {
            qd = null;
            e.printStackTrace();
        }
        return qd;
    }

    /**
     * Holds one ticket. The tag constants are the JSON keys, and they are reused as the keys of
     * each reply map. Being a non-static inner class, each instance belongs to a
     * YWQuesDetailsRunnable.
     */
    public class QuestionDetails {
        public static final String TITLE_TAG = "title";
        public static final String TICKET_NO__TAG = "ticket_no";
        public static final String TYPE_TAG = "type_name";
        public static final String GAME_TXT_TAG = "game_txt";
        public static final String ROLE_NAME_TAG = "role_name";
        public static final String ADD_TIME_TAG = "add_time";
        public static final String STATUS_TAG = "status";
        public static final String STATUS_TEXT_TAG = "status_txt";
        public static final String CONTENT_TAG = "content";
        public static final String EXTRAING_TAG = "extraimg";
        public static final String REPLY_TAG = "reply";
        public static final String KEFU_TAG = "is_kefu";
        public static final String USERNAME = "username";
        public String title;
        public String ticket_no;
        public String type_name;
        public String game_txt;
        public String role_name;
        public String add_time;
        public int status;
        public String status_txt;
        public String content;
        public String extraimg;
        /**
         * Initialised here, so it is empty rather than null when there are no replies.
         */
        public List<Map<String, Object>> reply = new ArrayList<Map<String, Object>>();
    }
}
