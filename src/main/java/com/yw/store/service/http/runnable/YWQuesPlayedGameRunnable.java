/*
 * Downloads the games offered for a ticket form, each with its servers and question types, and
 * sends the list to a Handler. run() posts with no parameters and parse() turns the top-level JSON
 * array into YWGameDataInfo objects. run() then sends code 5 on a network failure or an unparsable
 * body, and code 4 with the list otherwise.
 */
package com.yw.store.service.http.runnable;

import android.os.Handler;
import android.text.TextUtils;

import com.yw.store.YWApplication;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.service.httpclient.ApiClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已玩过的游戏
 */
public class YWQuesPlayedGameRunnable extends YWRunnable {

    private static final String GET_URL = "http://www.store.example/?m=appTicket&action=ticketOpts";
    /**
     * 游戏json返回格式
     */
    private static String TYPES_TAG = "types";
    private static String SERVER_TAG = "servers";
    private static String GID_TAG = "gid";
    private static String GNAME_TAG = "gname";
    private static String TID_TAG = "tid";
    private static String TNAME_TAG = "tname";
    private static String SID_TAG = "sid";
    private static String SNAME_TAG = "sname";
    private Handler mHandler = null;
    private YWViewInfo mInfo = null;

    public YWQuesPlayedGameRunnable(YWViewInfo info, Handler handler) {
        mHandler = handler;
        mInfo = info;
    }

    @Override
    public void run() {
        String result = null;
        try {
            result = ApiClient._postString(YWApplication.APPLICATION,
                    GET_URL, null, null, false);
        } catch (Exception e) {
            sendInfoMsg(mHandler, mInfo, 5);
            return;
        }
        // parse returns null both for an empty body and for malformed JSON; the check below tells
        // the two apart.
        List<YWGameDataInfo> result1 = parse(result);
        // Example: an empty body gives a null list with empty text, so it falls through to code 4
        // with a null payload. The body "{}" fails as a JSONArray, gives null with non-empty text,
        // and sends code 5.
        if (result1 == null && !TextUtils.isEmpty(result)) {
            sendInfoMsg(mHandler, mInfo, 5);
            return;
        }

        sendInfoMsg(mHandler, result1, 4);
    }

    /**
     * gid and gname are required on every game, and one missing key discards the entire list by
     * returning null. "servers" and "types" are optional; their entries are put into the game
     * keyed by sid and tid, with the names as values.
     */
    private List<YWGameDataInfo> parse(String tmp) {
        if (TextUtils.isEmpty(tmp)) {
            return null;
        }
        List<YWGameDataInfo> list = new ArrayList<YWGameDataInfo>();
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(tmp);
            for (int i = 0; i < jsonArray.length(); i++) {
                YWGameDataInfo list1 = new YWGameDataInfo();
                JSONObject jo1 = jsonArray.getJSONObject(i);
                list1.gid = jo1.getString(GID_TAG);
                list1.gname = jo1.getString(GNAME_TAG);

                // opt gives null for an absent key, so servers are skipped. A value that isn't an
                // array is caught and also skipped. A server entry lacking sid or sname still
                // throws and voids the whole list.
                if (jo1.opt(SERVER_TAG) != null) {
                    JSONArray sja = null;
                    try {
                        sja = jo1.getJSONArray(SERVER_TAG);
                    } catch (Exception e) {
                        sja = null;
                    }
                    if (null != sja) {
                        for (int j = 0; j < sja.length(); j++) {
                            JSONObject jo2 = sja.getJSONObject(j);
                            list1.servers.put(jo2.getString(SID_TAG), jo2.getString(SNAME_TAG));
                        }
                    }
                }

                // optJSONArray yields null for an absent or non-array "types", so the types block
                // is skipped without an exception.
                JSONArray ssja = jo1.optJSONArray(TYPES_TAG);
                JSONObject jo2 = null;
                if (null != ssja) {
                    for (int j = 0; j < ssja.length(); j++) {
                        jo2 = ssja.getJSONObject(j);
                        list1.types.put(jo2.getString(TID_TAG), jo2.getString(TNAME_TAG));
                    }
                }
                list.add(list1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }
}
