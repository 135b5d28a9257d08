/*
 * Gets app update information, cache first: run returns a cached YWAppUpdateInfo when the cache
 * manager allows a read and one is stored, otherwise it fetches the update address, parses the
 * reply, caches it and sends it. Both paths report with code 122; a failed fetch sends code 5 with
 * null, and a parse error sends code 5 with the raw reply.
 */
package com.yw.store.service.http.runnable;

import android.os.Handler;

import com.yw.store.YWApplication;
import com.yw.store.bean.YWAppUpdateInfo;
import com.yw.store.common.CacheManager;
import com.yw.store.service.httpclient.ApiClient;

import org.json.JSONException;

public class YWGetUpdateInfoRunnable extends YWRunnable {
	  private static final  String CACHE_KEY = "app_update_version_key_";
	  private static final String GET_URL = "http://mobile.gamecenter.example/?m=AppMember&action=update_apk";
     public YWGetUpdateInfoRunnable(Handler handler)
     {
    	 mHandler = handler;
     }
	public void run(){
		
		String key = CACHE_KEY;
		CacheManager cacheManager = YWApplication.APPLICATION.getmCacheManager();
		YWAppUpdateInfo info = null;
		if(cacheManager.isReadDataCache(key))
		{
			try{
				// A read or cast failure is only logged and falls through to the network fetch.
				Object tmp = cacheManager.readObject(key);
				if(tmp != null)
				{
					info = (YWAppUpdateInfo) tmp;
					sendInfoMsg(mHandler, info, 122);
				     return ;
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		String result = null;
		try{
			result = ApiClient.http_getString(YWApplication.APPLICATION, GET_URL);
		}catch(Exception e)
		{
			sendInfoMsg(mHandler, null, 5);
			return ;
		}
		try{
			 info = YWAppUpdateInfo.parse(result);
		}catch(JSONException e)
		{
			sendInfoMsg(mHandler, result, 5);
			return ;
		}
		
		cacheManager.saveObject(info, key);
		sendInfoMsg(mHandler, info, 122);
	}
}
