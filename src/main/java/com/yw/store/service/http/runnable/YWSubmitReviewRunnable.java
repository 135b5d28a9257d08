/*
 * Posts a user review for an app and reports the server's status and desc as a string map with
 * what 127. The constructor pulls the content, app id and phone type from the caller's map. A
 * failed request posts what 5, and unreadable JSON posts what 65 with the body.
 */
package com.yw.store.service.http.runnable;

import android.os.Handler;

import com.yw.store.YWApplication;
import com.yw.store.service.httpclient.ApiClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YWSubmitReviewRunnable extends YWRunnable {

	private String mContent;
	private String mAppId;
	private String mPhoneType;
	private static final String GET_URL = "http://api.appstore.example/"
        	+ "?m=guestBook&action=submit";
	public YWSubmitReviewRunnable(Map<String, Object> map, Handler handler) {
		super();
        this.mContent = (String) map.get("reviewCount");
        // String.valueOf accepts an id of any type, and a missing key becomes the text "null"; the
        // casts on the other two values throw if those values are not Strings.
        this.mAppId =  String.valueOf(map.get("appId"));
        this.mPhoneType = (String) map.get("phoneType");
		this.mHandler = handler;
		
	}
	
	@Override
	public void run() {
		String result = "";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("app", mAppId);
		params.put("client",mPhoneType);
		params.put("msg", mContent);
		
	
		
		try {
			result = ApiClient._postString(YWApplication.APPLICATION,
					GET_URL,   params,	null,false);
			
		} catch (Exception e1) {
			// The result is still empty here, because the call threw before assigning it.
			sendInfoMsg(mHandler, result, 5);
			return;
		}

		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject jobj = new JSONObject(result);
			int status = jobj.getInt("status");
			String desc = jobj.getString("desc");

			map.put("status", "" + status);
			map.put("desc", desc);
		} catch (JSONException e1) {
			sendInfoMsg(mHandler, result, 65);
			return;
		}
		sendInfoMsg(mHandler, map, 127);
		return;
	}
}
