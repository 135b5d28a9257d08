/*
 * Sends user feedback: run posts the message and contact text as msg and contact_info, reads
 * status and desc from the JSON reply into a string map, and hands it to the handler with code
 * 127. A failed post sends code 5 with an empty string, and an unparseable reply sends code 65
 * with the raw text.
 */
package com.yw.store.service.http.runnable;

import android.os.Handler;

import com.yw.store.YWApplication;
import com.yw.store.service.httpclient.ApiClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YWFeedBackRunnable extends YWRunnable{
	
	private static final String GET_URL = "http://mobile.gamecenter.example/?m=feedback&action=submit";
	private String mContent ;
	private String mContact ;
	public YWFeedBackRunnable(String content, String contact, Handler handler){
		mContent = content;
		mContact = contact;
		this.mHandler = handler;
	}

	@Override
	public void run() {
		String s = "";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("msg", mContent);
		params.put("contact_info", mContact);
		try {
			s = ApiClient._postString(YWApplication.APPLICATION,GET_URL, params, null, false);
		} catch (Exception e) {
			sendInfoMsg(mHandler,s,5);
			return;
		}
		Map<String, String> data = new HashMap<String, String>();
		try{
			JSONObject json = new JSONObject(s);
			int status =  json.getInt("status");
			String desc = json.getString("desc");
			// Status becomes text, e.g. 1 is stored as "1".
			data.put("status",status+"");
			data.put("desc",desc);
		}catch(JSONException e){
			sendInfoMsg(mHandler, s , 65);
			return ;
		}
		sendInfoMsg(mHandler, data , 127);
	}
	

}
