/*
 * Fetches an ad list for the key taken from the view info, posting it as the form field "key", and
 * reports back through the handler. When isUpdateData() is false it skips the network and sends
 * mInfo with its tag straight away. Otherwise the response must be JSON with status, desc and
 * data. The data string is handed to a YWADResType parser, and its items are appended to
 * mInfo.dataList. Any failure, or a list that is still empty, sends message 32.
 */
package com.yw.store.service.http.runnable;

import android.os.Handler;

import com.yw.store.YWApplication;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.service.http.YWADResType;
import com.yw.store.service.httpclient.ApiClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告列表数据接口
 */
public class YWADRunnable extends YWRunnable {
	private static final String GET_URL = "http://mobile.appstore.example/?m=ad&action=adList";
	/**
	 * Default key, replaced in the constructor by info.key.
	 */
	private String mKeyStr = "rank_top";

	public YWADRunnable(YWViewInfo info, Handler handler)
	{
		this.mHandler = handler;
		this.mInfo = info;
		mKeyStr = mInfo.key;
		mType = new YWADResType();
	}

	public void run()
	{
		// 判断是否需要加载
		if (isUpdateData())
		{
			String xmlStr = "";
			String str = "";
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("key", mKeyStr);
			try
			{
				xmlStr = ApiClient._postString(YWApplication.APPLICATION,
						GET_URL, map, null, false);
			} catch (Exception e)
			{
				// A failed request sends the raw response string rather than mInfo.
				sendInfoMsg(mHandler, xmlStr, 32);
				return;
			}
			try
			{
				JSONObject jobj = new JSONObject(xmlStr);
				mInfo.status = jobj.getInt("status");
				mInfo.desc = jobj.getString("desc");
				str = jobj.getString("data");
			} catch (JSONException e)
			{
				sendInfoMsg(mHandler, xmlStr, 32);
				return;
			}
			try
			{
				mType.setResListData(str);
			} catch (Exception e)
			{
				sendInfoMsg(mHandler, mInfo, 32);
				return;
			}
			YWADResType.YWADData data = (YWADResType.YWADData) mType.getData();
			mInfo.islast = mType.isLast();
			mInfo.Loaded = true;

			// Items are appended, not replaced, so entries already in dataList from earlier runs
			// stay.
			for (int i = 0; i < data.infoList.size(); i++)
			{
				mInfo.dataList.add(data.infoList.get(i));
			}
			if (mInfo.dataList == null || mInfo.dataList.size() < 1)
			{
				sendInfoMsg(mHandler, mInfo, 32);
				return;
			} else
			{
				// 清空信息
				data.infoList.clear();
				sendInfoMsg(mHandler, mInfo, mInfo.tag);
			}
		} else
		{
			// 不需要加载直接返回消息
			sendInfoMsg(mHandler, mInfo, mInfo.tag);
		}
	}
}
