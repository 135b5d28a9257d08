/*
 * Fetches the rank list by GET and keeps it in mInfo.data. While mInfo.Loaded is true and data is
 * set, later runs simply resend mInfo with its tag. YWRankResType parses the stream, and the whole
 * parsed list becomes mInfo.data instead of being copied into dataList. Request and parse failures
 * send 5, and an empty or missing list sends 66 with a text message.
 */
package com.yw.store.service.http.runnable;

import android.os.Handler;

import com.yw.store.YWApplication;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.service.http.YWRankResType;
import com.yw.store.service.http.YWResType;
import com.yw.store.service.httpclient.ApiClient;

import java.io.InputStream;

/**
 * 排行列表接口
 */
public class YWAppRankListRunnable extends YWRunnable
{
	private static final String GET_URL = "http://mobile.appstore.example/app/rank/index.html";
	private Handler mHandler = null;
	private YWViewInfo mInfo;
	YWResType mType;

	public YWAppRankListRunnable(YWViewInfo info, Handler handler)
	{
		mHandler = handler;
		mInfo = info;
		mType = new YWRankResType();
	}

	public void run()
	{

		if (mInfo.Loaded && mInfo.data != null)
		{
			sendInfoMsg(mHandler, mInfo, mInfo.tag);
		} else
		{
			InputStream inputStream = null;
			try
			{
				inputStream = ApiClient.http_getStream(
						YWApplication.APPLICATION, GET_URL);
			} catch (Exception e)
			{
				sendInfoMsg(mHandler, mInfo, 5);
				return;
			}

			try
			{
				mType.setResListData(inputStream);
			} catch (Exception e)
			{
				e.printStackTrace();
				sendInfoMsg(mHandler, mInfo, 5);
				return;
			}
			YWRankResType.YWRankListData data = (YWRankResType.YWRankListData) mType.getData();
			mInfo.islast = mType.isLast();
			mInfo.Loaded = true;
			// With tag 6, Loaded ends false, so the next run fetches again even though data is
			// set.
			if (mInfo.tag == 6)
			{
				mInfo.Loaded = false;
				mInfo.pageno = 0;
				mInfo.dataList.clear();
			}
			if (data.infoList != null && data.infoList.size() >= 1)
			{
				mInfo.data = data.infoList;
				sendInfoMsg(mHandler, mInfo, mInfo.tag);
			} else
			{
				sendInfoMsg(mHandler, "pares xml error.", 66);
			}
		}

	}
}
