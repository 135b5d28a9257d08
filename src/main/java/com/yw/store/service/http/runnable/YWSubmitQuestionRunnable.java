/*
 * Submits a support ticket built from a YWSubmitQuestion, with its optional image sent as a file
 * part, and then posts a status/desc map with what 64. A failed request posts what 5 with an empty
 * string, and unreadable JSON posts what 65 with the body. After a readable reply, the image file
 * is removed through FileUtils.
 */
package com.yw.store.service.http.runnable;

import android.os.Handler;

import com.yw.store.YWApplication;
import com.yw.store.bean.YWSubmitQuestion;
import com.yw.store.service.httpclient.ApiClient;
import com.yw.store.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YWSubmitQuestionRunnable extends YWRunnable {
	private  Handler mHandler = null;
	private  YWSubmitQuestion mQuestion = null;
	
	
	
	public YWSubmitQuestionRunnable(YWSubmitQuestion mQuestion, Handler mHandler) {
		super();
		this.mHandler = mHandler;
		this.mQuestion = mQuestion;
	}
	
	@Override
	public void run() {
		String result = "";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("game_id", mQuestion.game_id);
		params.put("district_id",mQuestion.district_id);
		params.put("type_id", mQuestion.type_id);
		params.put("rolename", mQuestion.rolename);
		
		params.put("title",mQuestion.title);
		params.put("content", mQuestion.content);
		params.put("telephone", mQuestion.telephone);
	
		// The files map is passed as null when there is no image, so the post then carries only
		// the text fields.
		Map<String, File> files = new HashMap<String, File>();
		if (mQuestion.extraimg != null) {
			files.put("extraimg", mQuestion.extraimg);
		} else {
			files = null;
		}

		try {

			result = ApiClient._postString(YWApplication.APPLICATION,
					GET_URL,   params,	files,false);
			
		} catch (Exception e1) {
			sendInfoMsg(mHandler, result, 5);
			return;
		}

		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject jobj = new JSONObject(result);
			int status = jobj.getInt("status");
			String desc = jobj.getString("desc");

			// The status is stored as a string, so 1 becomes "1".
			map.put("status", "" + status);
			map.put("desc", desc);
		} catch (JSONException e1) {
			sendInfoMsg(mHandler, result, 65);
			return;
		}
		
		// The image is deleted after any parsed reply, including one with a non-1 status. It is
		// kept when the request or the JSON fails.
		FileUtils.deleteDirContainFile(mQuestion.extraimg);

		sendInfoMsg(mHandler, map, 64);
		return;
		
	}
	private static final String GET_URL = "http://www.appstore.example/"
		+ "?m=appTicket&action=submitNew";

}
