/*
 * Loads the ticket list: run fetches it by GET, reads the stream into a string and takes status
 * and desc from the JSON reply, and parseJson turns its data array into maps of id, title, status
 * and status_txt that are added to the view info. A failed fetch sends code 5, a read error sends
 * code 65 with an empty string, and a reply that is not JSON sends code 65 with the raw text;
 * otherwise the view info goes out with its own tag.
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

public class YWQueryQuesListRunnable extends YWRunnable{
	private static final String ID_TAG = "id";
	private static final String TITLE_TAG = "title";
	private static final String STATUS_TAG = "status";
	private static final String STATUS_TEXT_TAG = "status_txt";
	
	private static final String GET_URL = "http://www.gamecenter.example/?m=appTicket&action=ticketList";
	private Handler mHandler = null;
	private YWViewInfo mInfo;
	public YWQueryQuesListRunnable(YWViewInfo vi, Handler handler){
		mHandler = handler;
		mInfo = vi;
	}
	@Override
	public void run() {
		
		String result = "";
		InputStream instream = null ;
		try {
			instream = ApiClient.http_getStream(YWApplication.APPLICATION,GET_URL);
		} catch (Exception e) {
			sendInfoMsg(mHandler,result,5);
			return;
		}
		try{
			result = IOStreamUtils.inputStream2String(instream);
		}catch (IOException e) {
			sendInfoMsg(mHandler,result,65);
			e.printStackTrace();
			return;
		}finally{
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
		try{
			jobj = new JSONObject(result);
			mInfo.status = jobj.getInt("status");
			mInfo.desc = jobj.getString("desc");
		}catch(JSONException e){
			mInfo.data = result;
			sendInfoMsg(mHandler,result,65);
			return ;
		}
		
		List<Map<String, Object>>list = parseJson(jobj);
		
		// add data to ViewInfo
				if(mInfo.tag == 6){
					mInfo.Loaded = false;
					mInfo.dataList.clear();
				}
				// A reply without a valid data array still counts as loaded, with nothing added.
				if(list != null)
				{
					for(int i = 0; i < list.size(); i++)
						mInfo.dataList.add(list.get(i));
					
				}
				mInfo.islast = true;
				mInfo.Loaded = true;
				sendInfoMsg(mHandler, mInfo , mInfo.tag);
	}
	private  List<Map<String, Object>> parseJson(JSONObject json){
		List<Map<String, Object>> list = null;
		if(json == null)
			return null;
		list = new ArrayList<Map<String, Object>>();
		try{
			JSONArray infos = json.getJSONArray("data");
			for(int i = 0; i < infos.length();i++){
				Map<String, Object> map = new HashMap<String, Object>();
				// One bad entry, e.g. a missing title or non-integer status, discards the whole
				// list.
				JSONObject obj = infos.getJSONObject(i);
				map.put("id", obj.getString(ID_TAG));
				map.put("title", obj.getString(TITLE_TAG));
				map.put("status", obj.getInt(STATUS_TAG));
				map.put("status_txt", obj.getString(STATUS_TEXT_TAG));
				list.add(map);
			}
		}catch(JSONException e){
			e.printStackTrace();
			list = null;
		}
		
		return list;
	}
	
	
	
}
