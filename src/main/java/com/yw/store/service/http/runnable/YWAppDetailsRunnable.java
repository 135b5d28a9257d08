/*
 * Loads one app's detail page by GET from BASE_URL/category/appId.html and caches the result under
 * a key built from the category and app id. If the cache reports the key readable and
 * isReadCache() allows it, the cached YWViewInfo is sent with the current mInfo.tag and no request
 * is made. A failed cache read falls through to the network. After a fetch, YWDetailResType parses
 * the text, its data goes into mInfo.data, and mInfo is saved to the cache before it is sent.
 */
package com.yw.store.service.http.runnable;

import android.os.Handler;

import com.yw.store.YWApplication;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.common.CacheManager;
import com.yw.store.service.http.YWDetailResType;
import com.yw.store.service.httpclient.ApiClient;
import com.yw.store.utils.IOStreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class YWAppDetailsRunnable extends YWRunnable {
	private static final String CACHE_KEY = "app_details_key_";
	private String mTargetUrl = "";
	private YWViewInfo mInfo;

	public YWAppDetailsRunnable(YWViewInfo info, Handler handler,
			List<Map<String, Object>> aList) {
		this.mHandler = handler;
		this.mInfo = info;
		this.mType = new YWDetailResType();
		// A negative category id is replaced by 2 on mInfo itself, so both the URL and the cache
		// key use 2. For example, catedoryid -1 and appId 57 give .../2/57.html and the key
		// app_details_key_2_57.
		if (mInfo.catedoryid < 0)
			mInfo.catedoryid = 2;
		mTargetUrl = BASE_URL + mInfo.catedoryid+"/" + mInfo.appId + ".html";

	}

	public void run() {
		System.out.println("YWAppDetailsRunnable:" + mTargetUrl);

		String key = CACHE_KEY + (int) mInfo.catedoryid + "_" + mInfo.appId;// 缓存Key

		// 是否可读缓存标志
		boolean isCache = isReadCache();

		// 判断网络是否断开，缓存是否过期，如果不过期就不去解析，直接返回缓存
		CacheManager cacheManager = YWApplication.APPLICATION
				.getmCacheManager();

		if (cacheManager.isReadDataCache(key) && isCache) {
			try {
				YWViewInfo cache = (YWViewInfo) cacheManager.readObject(key);
				if (cache != null) {
					// The cached object is sent instead of mInfo; only the tag comes from the
					// current request.
					sendInfoMsg(mHandler, cache, mInfo.tag);
					return;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		InputStream inputStream = null;
		String xmlStr = "";
		// Loaded is set before the request and reset only if the request throws, so read or parse
		// failures leave it true.
		mInfo.Loaded = true;
		try {
			inputStream = ApiClient.http_getStream(YWApplication.APPLICATION,
					mTargetUrl);
		} catch (Exception e) {
			mInfo.Loaded = false;
			sendInfoMsg(mHandler, mInfo, 5);
			return;
		}

		try {
			xmlStr = IOStreamUtils.inputStream2String(inputStream);
		} catch (IOException e) {
			sendInfoMsg(mHandler, xmlStr, 66);
			return;
		} finally {
			if (inputStream != null) {
				try {
					// 记得关闭InputStream
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		System.out.println("YWAppDetailsRunnable result:" + xmlStr);

		try {
			mType.setResListData(xmlStr);
		} catch (Exception e) {
			sendInfoMsg(mHandler, mInfo, 5);
			return;
		}
		YWDetailDataInfo data = (YWDetailDataInfo) mType.getData();
		// islast is set to true unconditionally, because a detail result is a single item.
		mInfo.islast = true;
		mInfo.data = data;
		cacheManager.saveObject(mInfo, key);
		sendInfoMsg(mHandler, mInfo, mInfo.tag);
	}
}
