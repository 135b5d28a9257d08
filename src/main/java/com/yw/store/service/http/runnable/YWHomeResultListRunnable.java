/*
 * Loads the home results in two steps on one thread: first the ticket list by GET, whose entries
 * are appended to the view info's dataList, then the appeal list by POST with parameters from a
 * YWAppealResType, whose entries become the view info's data. A failure in either step is
 * swallowed, so the first leaves dataList unchanged and the second leaves data null. The view info
 * is sent once at the end with its own tag.
 */
package com.yw.store.service.http.runnable;

import android.os.Handler;

import com.yw.store.YWApplication;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.service.http.YWAppealResType;
import com.yw.store.service.http.YWResType;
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

public class YWHomeResultListRunnable extends YWRunnable{
	private static final String ID_TAG = "id";
	private static final String TITLE_TAG = "title";
	private static final String STATUS_TAG = "status";
	private static final String STATUS_TEXT_TAG = "status_txt";
	
	private static final String QUES_GET_URL = "http://www.gamecenter.example/?m=appTicket&action=ticketList";
	
	private static final String APPEAL_GET_URL = "http://www.gamecenter.example/?m=AppTicket&action=getAppealList";
	private Handler mHandler = null;
	private YWViewInfo mInfo;
	YWResType mType ;
	public YWHomeResultListRunnable(YWViewInfo vi, Handler handler){
		mHandler = handler;
		mInfo = vi;
		mType = new YWAppealResType();
		// Parameters are fixed at 1 and 1, so each run posts the same appeal request.
		mType.setParam(1, 1);
	}
	@Override
	public void run() {
		
		String result = "";
		InputStream instream = null;
		List<Map<String, Object>> list = null;
		boolean issuccess = false;
		try {
			instream = ApiClient.http_getStream(YWApplication.APPLICATION,QUES_GET_URL);
			issuccess = true;
		} catch (Exception e) {
			// question list stays empty
		}
		if(issuccess)
		{
			try{
				result = IOStreamUtils.inputStream2String(instream);
			}catch (IOException e) {}
			finally{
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
				// Raw text kept here is overwritten by the appeal list before sending.
				mInfo.data = result;
			}
			// A null jobj or a missing data array yields null, so nothing is appended.
			list = parseJson(jobj);
			if(list != null)
			{
				for(int i = 0; i < list.size(); i++)
					mInfo.dataList.add(list.get(i));
				// Only the temporary list is cleared; the maps themselves now live in dataList.
				list.clear();
			}
		}
		
		Map<String , Object> params = mType.getParamsMap();
		issuccess = false;
		instream = null;
		list = null;
		try
		{
			instream = ApiClient._postStream(YWApplication.APPLICATION, APPEAL_GET_URL, params, null, false);
			issuccess = true;
			
		}catch(Exception e)
		{
		}
		result = null;
		if(issuccess){
			try
			{
				result = IOStreamUtils.inputStream2String(instream);
			}catch(IOException e){
				issuccess = false;
			}finally{
				if(instream != null){
					try {
						instream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			String data = null;
			if(issuccess)
			{
				try{
					// The data field is taken as a string and parsed by mType rather than here.
					data = new JSONObject(result).getString("data");
				}catch (JSONException e) {
					issuccess = false;
				}
			}
			if(issuccess)
			{
				try{
					mType.setResListData(data);
				}catch(Exception e)
				{
					issuccess = false;
				}
			}
			if(issuccess)
			{
				YWAppealResType.YWAppealsData data2 = (YWAppealResType.YWAppealsData) mType.getData();
				list = new ArrayList<Map<String, Object>>();
				for(int i = 0; i < data2.infoList.size(); i++)
					list.add(data2.infoList.get(i));
				// After copying, the maps are held only by the local list.
				data2.infoList.clear();
			}
		}
		// Null when any step of the appeal fetch failed, otherwise the copied appeal entries,
		// possibly none.
		mInfo.data = list;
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
				JSONObject obj = infos.getJSONObject(i);
				// A missing key or non-integer status in any entry discards the whole list.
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
