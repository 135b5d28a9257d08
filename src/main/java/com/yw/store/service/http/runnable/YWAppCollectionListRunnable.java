/*
 * Posts a request for one page of the user's favourites, reads the whole response into a string
 * and parses it as JSON with status, desc and data. The data string goes to a YWApkResType parser.
 * Its items are appended to mInfo.dataList, which is sent with mInfo.tag. A failed request first
 * steps pageno back by one, but not below 0. JSON errors send 65 or 5, status -2 sends 5, and an
 * empty page sends 5.
 */
package com.yw.store.service.http.runnable;

import android.os.Handler;

import com.yw.store.YWApplication;
import com.yw.store.base.YWLogger;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.service.http.YWApkResType;
import com.yw.store.service.httpclient.ApiClient;
import com.yw.store.utils.IOStreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏列表接口
 */
public class YWAppCollectionListRunnable extends YWRunnable
{
	private static final String GET_URL = "http://mobile.appstore.example/?m=favorite&action=myfavors";
	/**
	 * Declared with the concrete parser type, hiding the inherited mType, so the cast in run()
	 * matches this parser's data.
	 */
	private YWApkResType mType;
	private Handler mHandler = null;
	private YWViewInfo mInfo;

	public YWAppCollectionListRunnable(YWViewInfo info, Handler handler)
	{
		mHandler = handler;
		mInfo = info;
		mType = new YWApkResType();
	}

	public void run()
	{
		Map<String, Object> map = new HashMap<String, Object>();
		// The page sent is one more than pageno: pageno 0 sends page 1, and pageno 2 sends page 3.
		map.put("page", mInfo.pageno + 1);
		InputStream inputStream1 = null;
		String xmlStr = "";
		try
		{
			inputStream1 = ApiClient._postStream(YWApplication.APPLICATION,
					GET_URL, map, null, false);
		} catch (Exception e)
		{
			if (mInfo.pageno > 0)
				mInfo.pageno--;
			sendInfoMsg(mHandler, mInfo, 5);
			return;
		}

		try
		{
			xmlStr = IOStreamUtils.inputStream2String(inputStream1);
		} catch (IOException e)
		{
			// Reading failed: message 65 is sent once and the request ends here.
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
		YWLogger.i("APPCollectionListRunnable", "APPCollectionListRunnable result :" + xmlStr);
		JSONObject jobj;
		String xmlStr1 = "";
		try
		{
			jobj = new JSONObject(xmlStr);
			mInfo.status = jobj.getInt("status");
			mInfo.desc = jobj.getString("desc");
		} catch (JSONException e1)
		{
			// The raw text is stored in mInfo.data before message 65 is sent, because the body is
			// not valid JSON.
			mInfo.data = xmlStr;
			sendInfoMsg(mHandler, mInfo, 65);
			return;
		}
		try
		{
			xmlStr1 = jobj.getString("data");
		} catch (JSONException e1)
		{
			e1.printStackTrace();
			mInfo.data = xmlStr;
			sendInfoMsg(mHandler, mInfo, 5);
			return;
		}
		YWLogger.i("APPCollectionListRunnable", xmlStr1);

		// Status -2 stops before parsing, even though the data field was read successfully.
		if (mInfo.status == -2)
		{
			sendInfoMsg(mHandler, mInfo, 5);
			return;
		}

		try
		{
			mType.setResListData(xmlStr1);
		} catch (Exception e)
		{
			e.printStackTrace();
			mInfo.data = xmlStr;
			sendInfoMsg(mHandler, mInfo, 5);
			return;
		}
		YWApkResType.YWApkDataInfo data = (YWApkResType.YWApkDataInfo) mType.getData();
		mInfo.islast = mType.isLast();
		mInfo.Loaded = true;
		// With tag 6 the old list is cleared and pageno reset to 0 before appending, so only this
		// page remains, and Loaded ends false.
		if (mInfo.tag == 6)
		{
			mInfo.Loaded = false;
			mInfo.pageno = 0;
			mInfo.dataList.clear();
		}
		if (data.infoList != null && data.infoList.size() > 0)
		{
			for (int i = 0; i < data.infoList.size(); i++)
			{
				mInfo.dataList.add(data.infoList.get(i));
			}
			data.infoList.clear();
			// Once its items are copied, the parser's list is emptied and dropped.
			data.infoList = null;

			sendInfoMsg(mHandler, mInfo, mInfo.tag);
		} else
		{
			sendInfoMsg(mHandler, mInfo, 5);
		}

	}
}
