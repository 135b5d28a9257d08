/*
 * Loads one page of apps in a category from BASE_URL/category/list_(pageno+1).html, with a cache
 * entry for each category and page. If a readable cache entry exists and isReadCache() allows it,
 * its list is copied into mInfo, which is sent with its tag. Otherwise YWApkResType parses the
 * stream directly, the items are appended to mInfo.dataList, and mInfo is cached and sent. The URL
 * is fixed when the object is built, so a later pageno change affects only the cache key.
 */
package com.yw.store.service.http.runnable;

import android.os.Handler;

import com.yw.store.YWApplication;
import com.yw.store.base.YWLogger;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.common.CacheManager;
import com.yw.store.service.http.YWApkResType;
import com.yw.store.service.httpclient.ApiClient;

import java.io.InputStream;

public class YWAppListByCategoryRunnable extends YWRunnable {

	private static final String CACHE_KEY = "app_list_by_category_";
	private Handler mHandler = null;
	private YWApkResType mType;
	private String mTargetUrl = "";

	public YWAppListByCategoryRunnable(YWViewInfo info, Handler handler) {
		this.mHandler = handler;
		this.mInfo = info;
		this.mType = new YWApkResType();
		// For example, catedoryid 4 with pageno 0 gives 4/list_1.html.
		mTargetUrl = BASE_URL + info.catedoryid + "/" + "list_" + (info.pageno+1) + ".html";
	}

	public void run() {
		YWLogger.d("YWAppListByCategoryRunnable", "start mTargetUrl :"+mTargetUrl);
		// The key uses pageno as it is, while the URL uses pageno+1: pageno 0 maps to key
		// app_list_by_category_4_0 and list_1.html.
		String key = CACHE_KEY + (int) mInfo.catedoryid + "_" + mInfo.pageno;// 缓存Key

		// 是否可读缓存标志
		boolean isCache = isReadCache();

		// 判断网络是否断开，缓存是否过期，如果不过期就不去解析，直接返回缓存
		CacheManager cacheManager = YWApplication.APPLICATION
				.getmCacheManager();

		if (cacheManager.isReadDataCache(key) && isCache) {
			YWViewInfo cache;
			try {
				cache = (YWViewInfo) cacheManager.readObject(key);
				if (cache != null) {
					// The cached list replaces mInfo.dataList, and mInfo (not the cached
					// object) is sent.
					mInfo.islast = cache.islast;
					mInfo.Loaded = cache.Loaded;
					mInfo.dataList.clear();
					for (int i = 0; i < cache.dataList.size(); i++) {
						mInfo.dataList.add(cache.dataList.get(i));
					}

					sendInfoMsg(mHandler, mInfo, mInfo.tag);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		InputStream inputStream = null;
		// This text goes out with message 66 when parsing fails, since the body is never read into
		// a string here.
		String xmlStr = "error";

		try {
			inputStream = ApiClient.http_getStream(YWApplication.APPLICATION,
					mTargetUrl);
		} catch (Exception e) {
			// A failed request steps pageno back by one, but not below 0.
			if (mInfo.pageno > 0)
				mInfo.pageno--;
			sendInfoMsg(mHandler, mInfo, 5);
			return;
		}
		
		try {
			mType.setResListData(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
			sendInfoMsg(mHandler, xmlStr, 66);
			return;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		YWApkResType.YWApkDataInfo data = (YWApkResType.YWApkDataInfo) mType.getData();
		mInfo.islast = mType.isLast();
		mInfo.Loaded = true;
		// With tag 6 the old list is cleared and pageno reset to 0 before appending, and Loaded
		// ends false.
		if (mInfo.tag == 6) {
			mInfo.Loaded = false;
			mInfo.pageno = 0;
			mInfo.dataList.clear();
		}
		for (int i = 0; i < data.infoList.size(); i++) {
			mInfo.dataList.add(data.infoList.get(i));
		}
		data.infoList.clear();
		data.infoList = null;
		
		
		// The whole accumulated mInfo is saved under this page's key, so a cache hit later
		// restores every item appended up to this page.
		cacheManager.saveObject(mInfo, key);
		sendInfoMsg(mHandler, mInfo, mInfo.tag);
	}

}
