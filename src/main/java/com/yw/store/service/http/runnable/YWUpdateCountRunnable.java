/*
 * Sends the installed apps, serialized to JSON by YWUpdateResType, to the server and reports which
 * of them have newer versions. run first posts the app map with what 58, then posts the request,
 * reads the stream into a string and parses status, desc and data. It posts the map with what 58
 * again before parsing data into update entries. Results arrive as what 22: arg1 -1 with no object
 * after 20 ms on failure or when there are no updates, or the entry list with arg1 set to its size
 * after 100 ms. Unreadable JSON posts what 65 and a data parse error posts what 66, both with the
 * raw body.
 */
package com.yw.store.service.http.runnable;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.yw.store.YWApplication;
import com.yw.store.bean.YWAppBean;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.service.http.YWUpdateResType;
import com.yw.store.service.httpclient.ApiClient;
import com.yw.store.utils.IOStreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向服务器提交安装应用版本信息。
 */
public class YWUpdateCountRunnable extends YWRunnable{

	private YWUpdateResType mType;

	private static final String GET_URL = "http://api.appstore.example/"
        	+ "?m=appSearch&action=getnew";
	private Map<String, YWAppBean> mAppInfoMap;
	private YWViewInfo mInfo;
	private Handler mHandler = null;
	private String mJsonStr;

	public YWUpdateCountRunnable(Handler handler, Map<String, YWAppBean> map) {
		super();

		this.mHandler = handler;
		this.mAppInfoMap = map;
		this.mInfo = new YWViewInfo();
		this.mInfo.dataList = new ArrayList<>();
		this.mType = new YWUpdateResType(map);
		// The JSON is built once, at construction, from the map as it is then.
		this.mJsonStr = mType.MapToJson();

	}

	@Override
	public void run() {

		// Message.obtain(handler) sets the target, so sendMessage delivers to that same handler.
		Message msg = Message.obtain(mHandler);
		msg.obj = mAppInfoMap;
		msg.what = 58;
		mHandler.sendMessage(msg);
		
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("applist", mJsonStr);
		InputStream reader;
		try {
			reader = ApiClient._postStream(YWApplication.APPLICATION,
					GET_URL,params, null, false);
		} catch (Exception e1) {
			// Posts arg1 -1 and arg2 0 with what 22, after 20 ms.
			sendInfoMsgDelay(mHandler, -1, 0, 22);
			return;
		}
		
		String xmlStr = "";
		String xmlFileStr = "";
		try {
			xmlFileStr = IOStreamUtils.inputStream2String(reader);
		} catch (IOException e1) {
			sendInfoMsgDelay(mHandler, -1, 0, 22);
			return;
		}finally{
			if(reader != null){
    			try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}  
    		}
		}

		Log.i("YWUpdateCountRunnable", mJsonStr);
		System.out.println("YWUpdateCountRunnable poststr--> " + " " + mJsonStr);
		System.out.println("YWUpdateCountRunnable result--> " + xmlFileStr);
		
		int status = 0;
		String desc = "";
		JSONObject jobj;
		try {
			jobj = new JSONObject(xmlFileStr);
			status = jobj.getInt("status");
			desc = jobj.getString("desc");
			mInfo.status = status;
			mInfo.desc = desc;
			xmlStr = jobj.getString("data");
		} catch (JSONException e) {
			sendInfoMsg(mHandler, xmlFileStr, 65);
			return;
		}
		
		// Sent only once the reply has parsed as JSON, before its data is checked.
		sendInfoMsg(mHandler, mAppInfoMap, 58);
		
		try {
			mType.setResListData(xmlStr);
		} catch (Exception e) {
			
			sendInfoMsg(mHandler, xmlFileStr, 66);
			return;
		}
		
		YWUpdateResType.YWUpdateListData data = (YWUpdateResType.YWUpdateListData) mType.getData();
		mInfo.islast = mType.isLast();
		mInfo.Loaded = true;
		if(data.infoList == null || data.infoList.size() <= 0)
		{
		    sendInfoMsgDelay(mHandler, -1, 0, 22);
		}
		else {
            // islast is forced to true whenever updates were found, replacing the value the parser
            // gave.
            mInfo.islast = true;
			for(int i=0;i<data.infoList.size();i++)
			{
				mInfo.dataList.add(data.infoList.get(i));
			}
			data.infoList.clear();
			data.infoList = null;
			int count = mInfo.dataList.size();
			// arg1 equals the number of update entries, so 3 updates give arg1 3.
			sendInfoMsgArg1Delayed(mHandler, mInfo.dataList, 22, count);
		}
		return;
	
	}
	//延迟100ms发送，arg1为应用数量
	private void sendInfoMsgArg1Delayed(Handler handler, Object obj,
            int what, int arg1) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        msg.obj = obj;
        handler.sendMessageDelayed(msg, 100);
    }
}
