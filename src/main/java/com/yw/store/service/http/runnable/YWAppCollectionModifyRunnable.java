/*
 * Adds an app to the favourites, or removes it, by posting its appId as the field "app" to the add
 * or cancel endpoint chosen in the constructor. The response is read in full, printed, and parsed
 * as JSON for status and desc, which are stored on mInfo. Request failure and status -2 send
 * message 5. A JSON error sends 65 with the raw text in mInfo.data. Status 1 sends mInfo.tag, and
 * any other status sends no message.
 */
package com.yw.store.service.http.runnable;

import android.os.Handler;

import com.yw.store.YWApplication;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.service.httpclient.ApiClient;
import com.yw.store.utils.IOStreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏和取消收藏接口，toAdd为true表示收藏操作，false为取消
 */
public class YWAppCollectionModifyRunnable extends YWRunnable
{

	public static final String ADD_URL = "http://mobile.appstore.example/?m=favorite&action=add";
	public static final String CANCELL_URL = "http://mobile.appstore.example/?m=favorite&action=cancel";
	/**
	 * Starts as the add endpoint; only toAdd being false switches it to cancel.
	 */
	private String TARGET_URL = ADD_URL;
	private Handler mHandler = null;
	private YWViewInfo mInfo;

	public YWAppCollectionModifyRunnable(YWViewInfo info, boolean toAdd,
			Handler handler)
	{
		this.mHandler = handler;
		this.mInfo = info;
		if (!toAdd)
			TARGET_URL = CANCELL_URL;

	}

	@Override
	public void run()
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", mInfo.appId);
		InputStream inputStream1 = null;
		String xmlStr = "";
		try
		{
			inputStream1 = ApiClient._postStream(YWApplication.APPLICATION,
					TARGET_URL, map, null, false);
		} catch (Exception e)
		{
			sendInfoMsg(mHandler, mInfo, 5);
			return;
		}
		try
		{
			xmlStr = IOStreamUtils.inputStream2String(inputStream1);
		} catch (IOException e)
		{
			// Message 65 is sent once here and the run ends; the stream is still closed in finally.
			sendInfoMsg(mHandler, xmlStr, 65);
			e.printStackTrace();
			return;
		} finally
		{
			if (inputStream1 != null)
			{
				try
				{
					// 记得关闭InputStream
					inputStream1.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		System.out.println("APPCollectionModifyRunnable result :" + xmlStr);
		JSONObject jobj;
		try
		{
			jobj = new JSONObject(xmlStr);
			mInfo.status = jobj.getInt("status");
			mInfo.desc = jobj.getString("desc");
		} catch (JSONException e1)
		{
			mInfo.data = xmlStr;
			sendInfoMsg(mHandler, mInfo, 65);
			return;
		}
		System.out.println("APPCollectionModifyRunnable desc :" + mInfo.desc);

		// Status -2 is checked first, and it sends 5 instead of the success tag.
		if (mInfo.status == -2)
		{
			sendInfoMsg(mHandler, mInfo, 5);
			return;
		}

		// 1是成功
		if (mInfo.status == 1)
			sendInfoMsg(mHandler, mInfo, mInfo.tag);

	}

}
