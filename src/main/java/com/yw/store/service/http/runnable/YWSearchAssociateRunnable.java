/*
 * Fetches keyword suggestions for the typed text and posts them as a list of strings, tagged with
 * the caller's task id in arg2. A request failure, unreadable JSON or a non-1 status ends the task
 * without posting anything.
 */
package com.yw.store.service.http.runnable;

import android.os.Handler;

import com.yw.store.YWApplication;
import com.yw.store.base.YWBaseMessage;
import com.yw.store.service.httpclient.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索联想：type 1 为应用，0 为铃声；结果以 60 送回，arg2 为任务ID，obj 为 List&lt;String&gt;
 */
public class YWSearchAssociateRunnable extends YWRunnable {

	private static final String GET_URL = "http://api.appstore.example/"
			+ "?m=appSearch&action=associate";
	private int mTaskId;
	private String mKeyWord;
	private int mType;

	public YWSearchAssociateRunnable(Handler handler, int curTaskId, String keyWord,int type) {
		super();
		this.mHandler = handler;
		this.mTaskId = curTaskId;
		this.mKeyWord = keyWord;
		this.mType = type;
	}

	@Override
	public void run() {
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("keyword", mKeyWord);
		params.put("type", mType);
		List<String> words = new ArrayList<String>();
		try {
			JSONObject jobj = new JSONObject(ApiClient._postString(YWApplication.APPLICATION,
					GET_URL, params, null, false));
			// A non-1 status returns silently, like the catch below, so the handler hears only of
			// successful lookups.
			if (jobj.getInt("status") != 1) {
				return;
			}
			JSONArray arr = jobj.getJSONArray("data");
			// Each array element becomes one suggestion string, kept in the array's order.
			for (int i = 0; i < arr.length(); i++) {
				words.add(arr.getString(i));
			}
		} catch (Exception e) {
			return;
		}
		sendInfoMsg(mHandler, words, YWBaseMessage.SEARCH_ASSOCIATE_INFO_COMPLETE, mTaskId);
	}

}
