/*
 * Loads a category's list by HTTP GET from BASE_URL plus the category id, and parses the stream
 * with a YWRingCategoryResType. Results go into the shared mInfo and are reported through the
 * handler: mInfo.tag on success, and message 5 on request failure, parse failure or an empty list.
 * When isUpdateData() is false no request is made.
 */
package com.yw.store.service.http.runnable;

import android.os.Handler;

import com.yw.store.YWApplication;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.service.http.YWRingCategoryResType;
import com.yw.store.service.httpclient.ApiClient;

import java.io.InputStream;

public class YWAppCategoryListRunnable extends YWRunnable{
	/**
	 * This handler field hides the inherited one, and this class reads only its own.
	 */
	private Handler mHandler = null;
	private String mTargetUrl = "";
	
	
	public YWAppCategoryListRunnable(YWViewInfo info, Handler handler)
	{
		mHandler = handler;
		mInfo = info;
		mType = new YWRingCategoryResType();
		// For example, catedoryid 3 gives BASE_URL + "3/".
		mTargetUrl = BASE_URL + info.catedoryid+"/";
	}
	
	public void run()
	{
		//判断是否需要加载
		if (isUpdateData())
		{
			InputStream inputStream = null;
			try
			{
				inputStream = ApiClient.http_getStream(YWApplication.APPLICATION, mTargetUrl);
			}catch (Exception e)
			{

				// A request failure and a parse failure both send message 5.
				sendInfoMsg(mHandler, mInfo, 5);
				return ;
			}
			
			try
			{
				mType.setResListData(inputStream);
			}
			catch (Exception e)
			{
				sendInfoMsg(mHandler, mInfo, 5);
				return ;
			}
			YWRingCategoryResType.YWCategoryData data = (YWRingCategoryResType.YWCategoryData)mType.getData();
			mInfo.islast = mType.isLast();
			mInfo.Loaded = true;
			// With tag 6 the earlier list is dropped and pageno reset to 0, so dataList holds only
			// this response, and Loaded ends false.
			if (mInfo.tag == 6)
			{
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
		else
		{
			//不需要加载直接返回消息
			sendInfoMsg(mHandler, mInfo, mInfo.tag);
		}

	}

}
