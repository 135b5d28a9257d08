/*
 * Submits an appeal: getParamsMap flattens the AppealData into text fields and image files, run
 * posts them in one request, reads the reply stream into a string and copies its status, msg and
 * running_id into the view info. The handler gets code 5 when the post or the read fails, code 65
 * with the raw reply when it is not the expected JSON, and code 123 with the view info otherwise.
 */
package com.yw.store.service.http.runnable;

import android.os.Handler;

import com.yw.store.YWApplication;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.fragactivity.fragment.AppealEditFragment;
import com.yw.store.service.httpclient.ApiClient;
import com.yw.store.utils.IOStreamUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class YWAppealSubmitRunnable extends YWRunnable{
	private static final String GET_URL = "http://www.gamecenter.example/?m=AppTicket&action=appeal";
	private Handler mHandler = null;
	AppealEditFragment.AppealData data;
	public YWAppealSubmitRunnable(AppealEditFragment.AppealData data, Handler handler){
		mHandler = handler;
		this.data = data;
		// A fresh view info per runnable, so the reply fields start empty for each submission.
		mInfo = new YWViewInfo();
	}
	
	@Override
	public void run() {
		Map<String, Object> objParams = new HashMap<String, Object>();
		Map<String, File> filegParams = new HashMap<String, File>();
		getParamsMap(objParams , filegParams);
		InputStream instream = null;
		try{
			instream = ApiClient._postStream(YWApplication.APPLICATION, GET_URL, objParams, filegParams, false);
		}catch(Exception e){
			sendInfoMsg(mHandler, mInfo , 5);
			return ;
		}
		String result = "";
		try {
			result = IOStreamUtils.inputStream2String(instream);
		} catch (IOException e) {
			sendInfoMsg(mHandler, mInfo , 5);
			return ;
		}finally{
			// The stream is closed whether or not reading succeeded; a close error is only logged.
			if(instream != null)
			{
				try {
					instream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		JSONObject jobj = null;
		String runningId = "";
		try{
			jobj = new JSONObject (result);
			mInfo.status = jobj.getInt("status");
			mInfo.desc = jobj.getString("msg");
			// Only a status of 1 carries a running_id; any other status leaves data as an empty
			// string while desc still holds msg.
			if(mInfo.status == 1)
				runningId = jobj.getString("running_id");
		}catch(Exception e){
			e.printStackTrace();
			sendInfoMsg(mHandler, result , 65);
			return ;
		}
		mInfo.data = runningId;
		sendInfoMsg(mHandler, mInfo , 123);
		
	}
	private void getParamsMap(Map<String, Object> objParams, Map<String, File> filegParams) {
		// With null data both maps stay empty and the post goes out without fields.
		if(data != null)
		{
			objParams.put("type_id", data.type_id);
			objParams.put("username", data.username);
			objParams.put("game_name", data.game_name);
			objParams.put("game_id", data.game_id);
			objParams.put("district_name", data.district_name);
			objParams.put("district_id", data.district_id);
			
			objParams.put("character_name", data.character_name);
			objParams.put("name", data.name);
			objParams.put("phone", data.phone);
			objParams.put("qq", data.qq);
			objParams.put("email", data.email);
			objParams.put("ID_number", data.ID_number);
			objParams.put("reg_email", data.reg_email);
			objParams.put("reg_docname", data.reg_docname);
			objParams.put("reg_city", data.reg_city);
			
			
			objParams.put("remarks", data.remarks);
			// Sent as 1 or 0 rather than a boolean.
			objParams.put("already", data.already ? 1: 0 );
			for(int i = 0; i < data.rechangeList.size(); i++){
				Map<String , Object> rechange = data.rechangeList.get(i);
				// Each recharge row becomes three indexed keys; with two rows the keys run from
				// recharge[0][recharge_time] to recharge[1][recharge_name].
				objParams.put("recharge["+i+"][recharge_time]", rechange.get("recharge_time"));
				objParams.put("recharge["+i+"][recharge_amount]", rechange.get("recharge_amount"));
				objParams.put("recharge["+i+"][recharge_name]", rechange.get("recharge_name"));
			}
			
			for(int i = 0; i < data.rechangeImgList.size(); i++){
				// Each entry is a path string wrapped as a File under recharge_img[i], e.g.
				// recharge_img[0] for the first image.
				File file = new File(data.rechangeImgList.get(i));
				filegParams.put("recharge_img["+i+"]", file);
			}
		}
	}
	
	
}
