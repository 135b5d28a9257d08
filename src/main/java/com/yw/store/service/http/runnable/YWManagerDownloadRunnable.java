package com.yw.store.service.http.runnable;

import android.content.Context;
import android.os.Handler;

import com.yw.store.bean.YWViewInfo;
import com.yw.store.db.YWDMDBHelper;
import com.yw.store.service.manager.YWFileManager;

import java.util.List;
import java.util.Map;

public class YWManagerDownloadRunnable extends YWRunnable{
	private Handler mHandler = null;
	private Context mContext ;
	public YWManagerDownloadRunnable(Context context, YWViewInfo vi, Handler handler){
		mHandler = handler;
		mInfo = vi;
		mContext = context;
	}
	@Override
	public void run() {
		//query downloadingapp in database
		YWDMDBHelper helper = new YWDMDBHelper(mContext);
		List<Map<String, Object>>list = helper.query();
		//query downloaded app in SD file 
		List<Map<String, Object>>list2 = YWFileManager.getAllApkFromSDownedPath(mContext);
		
		if(list2.size() > 0)
		
		{
			list.addAll(list2);
		}
		mInfo.islast =true;
		mInfo.Loaded = true;
		if(list != null && list.size() > 0 ){
			// An earlier load of this info not yet shown is replaced, not added to.
			synchronized (mInfo) {
				mInfo.dataList.clear();
				mInfo.dataList.addAll(list);
			}
			list.clear();
			sendInfoMsg(mHandler, mInfo , mInfo.tag);
			return;
		}
		
		sendInfoMsg(mHandler, mInfo , 5);
		
	}

}
