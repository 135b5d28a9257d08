/*
 * Fetches one page of app appeals by posting the parameters built by YWAppealResType, reads the
 * response as text and parses it as JSON with status, msg and data. The data string goes back into
 * the same parser. Its items are appended to mInfo.dataList and sent with mInfo.tag. Request, read
 * and parse failures send 5, a JSON error sends 65 with the raw text, and an empty list sends 5.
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏申诉列表数据
 */
public class YWAppealListRunnable extends YWRunnable {
	private static final String GET_URL = "http://www.appstore.example/?m=AppTicket&action=getAppealList";
	private Handler mHandler = null;
	private YWViewInfo mInfo;
	YWResType mType;
	
	public YWAppealListRunnable(YWViewInfo info, Handler handler) {
		this.mHandler = handler;
		this.mInfo = info;
		mType = new YWAppealResType();
		// Parameters are fixed here from pageno at construction; run() only reads them back
		// through getParamsMap().
		mType.setParam(1,mInfo.pageno);
	}

	public void run()
	{
		Map<String, Object> map = mType.getParamsMap();
		
		InputStream inputStream = null;
		String xmlStr = "";
		try
		{
			inputStream = ApiClient._postStream(YWApplication.APPLICATION, GET_URL, map, null, false);
		}catch (Exception e)
		{
			sendInfoMsg(mHandler, mInfo, 5);
			return ;
		}
		
		try
		{
	        xmlStr = IOStreamUtils.inputStream2String(inputStream);
		}catch(IOException e)
		{
			sendInfoMsg(mHandler, mInfo, 5);
			return ;
		}
		finally
		{
			if(inputStream != null)  
			{  
					try
					{
					    //记得关闭InputStream  
					    inputStream.close();  
					}catch (IOException e)
					{
						e.printStackTrace();
					}  
			}  
		}
		 
		
		JSONObject jobj;
		String xmlStr1 = "";
		try
		{
			jobj = new JSONObject(xmlStr);
			mInfo.status = jobj.getInt("status");
			// The description is read from the msg field here, not from desc as in the other list
			// requests.
			mInfo.desc = jobj.getString("msg");
			xmlStr1 = jobj.getString("data");
		} catch (JSONException e1)
		{
			sendInfoMsg(mHandler, xmlStr, 65);
			return;
		}
		
		try
		{
			mType.setResListData(xmlStr1);
		}catch(Exception e)
		{
			sendInfoMsg(mHandler, mInfo, 5);
			return;
		}
		YWAppealResType.YWAppealsData data = (YWAppealResType.YWAppealsData)mType.getData();
		mInfo.islast = mType.isLast();
		mInfo.Loaded = true;
		// With tag 6 the old list is cleared and pageno reset to 0, so the loop below leaves only
		// this page, and Loaded ends false.
		if (mInfo.tag == 6) {
			mInfo.Loaded = false;
			mInfo.pageno = 0;
			mInfo.dataList.clear();
		}
		
		for (int i = 0; i < data.infoList.size(); i++) {
				mInfo.dataList.add(data.infoList.get(i));
		}
		if (mInfo.dataList == null || mInfo.dataList.size() < 1)
		{
			sendInfoMsg(mHandler, mInfo, 5);
			return ;
		}
		else
		{
			//清空信息
			data.infoList.clear();
			sendInfoMsg(mHandler, mInfo, mInfo.tag);
		}
	}
}
