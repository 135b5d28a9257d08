/*
 * Searches ringtones with the same flow as the app search, but parses the reply through
 * YWRingListResType. It posts the keyword, a one-based page and the category, reads the
 * status/desc/data JSON, appends the parsed page to mInfo.dataList, and posts the info with its
 * tag. A failed request, bad JSON, a non-1 status, a parse error or an empty page each post what 5
 * with the info instead.
 */
package com.yw.store.service.http.runnable;

import android.os.Handler;

import com.yw.store.YWApplication;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.service.http.YWRingListResType;
import com.yw.store.service.httpclient.ApiClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YWSearchRingRunnable extends YWRunnable {

	private YWRingListResType mType;
	private static final String GET_URL = "http://api.appstore.example/"
			+ "?m=appSearch&action=index";
	private YWViewInfo mInfo;
	private Handler mHandler = null;

	public YWSearchRingRunnable(YWViewInfo info, Handler handler) {
		super();
		this.mHandler = handler;
		this.mInfo = info;
		this.mType = new YWRingListResType();
	}
	
	
	@Override
	public void run() {

		String result = "";
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("keyword", mInfo.key);
		// Request pages are one-based, so pageno 0 sends page 1.
		params.put("page", mInfo.pageno + 1);
		params.put("cid", mInfo.catedoryid);
		try {
			result = ApiClient._postString(YWApplication.APPLICATION,
					GET_URL, params,	null,false);
		} catch (Exception e1) {
			// On failure pageno is stepped back but stays at least 0.
			if(mInfo.pageno > 0) {
				mInfo.pageno--;
			}
			sendInfoMsg(mHandler, mInfo, 5);
			return;
		}
		


		int status = 0;
		String desc = "";
		String xmlStr = "";
		JSONObject jobj;
		try {
			jobj = new JSONObject(result);
			status = jobj.getInt("status");
			desc = jobj.getString("desc");
			mInfo.status = status;
			mInfo.desc = desc;
		} catch (JSONException e1) {
			// The raw body is kept in mInfo.data for the receiver when it is not valid JSON.
			mInfo.data = result;
			sendInfoMsg(mHandler, mInfo, 5);
			return;
		}
		
		if(mInfo.status != 1) {
			sendInfoMsg(mHandler, mInfo, 5);
			return;
		}
		
		
		
		try {
			xmlStr = jobj.getString("data");
		} catch (JSONException e1) {
			mInfo.data = result;
			sendInfoMsg(mHandler, mInfo, 5);
			return;
		}
		
		
		try {
			mType.setResListData(xmlStr);
		} catch (Exception e) {
			sendInfoMsg(mHandler, mInfo, 5);
			return;
		}
		YWRingListResType.YWRingListDataInfo data = (YWRingListResType.YWRingListDataInfo) mType.getData();
		mInfo.islast = mType.isLast();
		mInfo.Loaded = true;
		// Tag 6 clears the list first and resets paging to page 0 with Loaded false, so the new
		// results replace the old ones rather than extending them.
		if(mInfo.tag == 6)
		{
			mInfo.Loaded = false;
			mInfo.pageno = 0;
			mInfo.dataList.clear();
		}
		if(data.infoList == null || data.infoList.size() <= 0)
		{
			sendInfoMsg(mHandler, mInfo, 5);
		}
		else {

			for(int i=0;i<data.infoList.size();i++)
			{
				mInfo.dataList.add(data.infoList.get(i));
			}
			// The rows have been copied into mInfo.dataList, so the parsed page's list is emptied
			// and released.
			data.infoList.clear();
			data.infoList = null;
			sendInfoMsg(mHandler, mInfo, mInfo.tag);
		}
	}

}
