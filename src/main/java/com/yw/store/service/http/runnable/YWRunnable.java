/*
 * Base for background HTTP tasks that report to a UI-side Handler through android.os.Message.
 * Subclasses set the protected info, type and handler fields, do their request in run, and post
 * outcomes with the static sendInfoMsg helpers. isReadCache and isUpdateData read mInfo, and
 * isUpdateData needs it to be non-null.
 */
package com.yw.store.service.http.runnable;

import android.os.Handler;
import android.os.Message;

import com.yw.store.bean.YWViewInfo;
import com.yw.store.service.http.YWResType;

public class YWRunnable implements Runnable {
    
	protected YWViewInfo mInfo;
	
	protected YWResType mType;
	
	protected static String BASE_URL  = "http://api.appstore.example/app/";
	
	protected Handler mHandler = null;
	
	
	/**
	 * The default does nothing; each subclass overrides it with its own request.
	 */
	@Override
	public void run() {

	}
	
	public static void sendInfoMsg(Handler handler,int what){
		// Message.obtain reuses a pooled Message instead of allocating one, and the handler's
		// thread receives it.
		Message msg = Message.obtain();
		msg.what = what;
		handler.sendMessage(msg);
	}
	public static void sendInfoMsg(Handler handler,Object obj,int what){
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		handler.sendMessage(msg);
	}
	
	public static void sendInfoMsg(Handler handler,Object obj,int what,int arg2){
		Message msg = Message.obtain();
		msg.what = what;
		msg.arg2 = arg2;
		msg.obj = obj;
		handler.sendMessage(msg);
	}
	
	public static void sendInfoMsg(Handler handler,Object obj,int what,int arg2,int arg1){
		Message msg = Message.obtain();
		msg.what = what;
		msg.arg2 = arg2;
		msg.arg1 = arg1;
		msg.obj = obj;
		handler.sendMessage(msg);
	}
	
	/**
	 * Posts the message after 20 ms, using a freshly created Message rather than one from the
	 * pool.
	 */
	public static void sendInfoMsgDelay(Handler handler,Object obj,int what) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		handler.sendMessageDelayed(msg, 20);
	}
	
	public static void sendInfoMsgDelay(Handler handler,Object obj,int what,int arg2) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.arg2 = arg2;
		msg.obj = obj;
		handler.sendMessage(msg);
	}
	
	public static void sendInfoMsgDelay(Handler handler,int arg1,int arg2,int what) {
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		handler.sendMessageDelayed(msg, 20);
	}

	protected boolean isReadCache(){
		boolean isReadCache = true;
		// Reads the cache when there is no info, or when the tag is not 6 and the first page
		// (pageno 0) is requested. For example, tag 2 with pageno 0 gives true, and pageno 1 gives
		// false.
		isReadCache = mInfo == null ? isReadCache : mInfo.tag != 6 && mInfo.pageno == 0;
		return isReadCache;
	}
	
	protected boolean isUpdateData(){
		// True when data must be fetched: the info is not yet loaded, or its list is null or
		// empty.
		return !mInfo.Loaded || mInfo.dataList == null ||mInfo.dataList.size()<=0 ;
	}
}
