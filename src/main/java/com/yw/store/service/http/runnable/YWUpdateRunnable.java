/*
 * A worker that posts the installed apps' versions, as JSON from YWUpdateResType, to the store
 * API. It reads the reply as JSON with status, desc and a data string, and hands data back to the
 * same YWUpdateResType to parse. Parsed entries are appended to mInfo.dataList and the handler
 * gets mInfo.tag; network, JSON, parse and empty-list failures each end early with their own
 * message code.
 */
package com.yw.store.service.http.runnable;

import android.os.Handler;

import com.yw.store.YWApplication;
import com.yw.store.base.YWBaseMessage;
import com.yw.store.bean.YWAppBean;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.service.http.YWUpdateResType;
import com.yw.store.service.httpclient.ApiClient;
import com.yw.store.utils.IOStreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新列表：提交已安装应用的版本，取回可更新的应用。
 */
public class YWUpdateRunnable extends YWRunnable {

	private static final String GET_URL = "http://api.appstore.example/"
			+ "?m=appSearch&action=getnew";
	/**
	 * Built from the installed-app map; it serialises the request and later parses the reply, so
	 * one instance spans the whole run.
	 */
	private YWUpdateResType mType;

	public YWUpdateRunnable(YWViewInfo info, Handler handler, Map<String, YWAppBean> map) {
		this.mHandler = handler;
		this.mInfo = info;
		this.mType = new YWUpdateResType(map);
	}

	@Override
	public void run() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("applist", mType.MapToJson());
		InputStream is = null;
		try {
			is = ApiClient._postStream(YWApplication.APPLICATION, GET_URL, params, null, false);
		} catch (Exception e) {
			sendInfoMsg(mHandler, mInfo, YWBaseMessage.NETWORK_ERROR);
			return;
		}

		String result = "";
		try {
			result = IOStreamUtils.inputStream2String(is);
		} catch (IOException e) {
			sendInfoMsg(mHandler, mInfo, YWBaseMessage.NETWORK_ERROR);
			return;
		} finally {
			// Closes the stream whether or not reading succeeded.
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		String xmlStr = "";
		try {
			JSONObject jobj = new JSONObject(result);
			mInfo.status = jobj.getInt("status");
			mInfo.desc = jobj.getString("desc");
			xmlStr = jobj.getString("data");
		} catch (JSONException e) {
			// Here the raw reply, not mInfo, goes with the message.
			sendInfoMsg(mHandler, result, YWBaseMessage.PARSE_JSON_ERROR);
			return;
		}

		try {
			mType.setResListData(xmlStr);
		} catch (Exception e) {
			sendInfoMsg(mHandler, mInfo, 5);
			return;
		}

		YWUpdateResType.YWUpdateListData data = (YWUpdateResType.YWUpdateListData) mType.getData();
		// The whole list comes in one request, so it is always marked as the last page.
		mInfo.islast = true;
		mInfo.Loaded = true;
		// A full refresh drops the rows already shown before the new ones are added.
		if (mInfo.tag == YWBaseMessage.COMPLETE_REFRESH) {
			mInfo.Loaded = false;
			mInfo.pageno = 0;
			mInfo.dataList.clear();
		}
		if (data.infoList == null || data.infoList.size() <= 0) {
			sendInfoMsg(mHandler, mInfo, 5);
			return;
		}
		for (int i = 0; i < data.infoList.size(); i++) {
			mInfo.dataList.add(data.infoList.get(i));
		}
		// The entries now live in mInfo.dataList, so the parsed list does not hold them a second
		// time.
		data.infoList.clear();
		sendInfoMsg(mHandler, mInfo, mInfo.tag);
	}
}
