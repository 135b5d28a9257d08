/*
 * Keeps the YWService instance handed over when a bind completes. GetService returns null before
 * onServiceConnected and after onServiceDisconnected.
 */
package com.yw.store.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class YWServiceConnection implements ServiceConnection
{
	private YWService myService = null;
	
	public void onServiceConnected(ComponentName className,IBinder service)
	{
		// The cast only succeeds for a YWDownloadServiceBinder, i.e. when YWService runs in this
		// process.
		YWService.YWDownloadServiceBinder binder = (YWService.YWDownloadServiceBinder)service;
		myService = binder.getService();
	}
	
	public void onServiceDisconnected(ComponentName className)
	{
		myService = null;
	}
	
	public YWService GetService()
	{
		return myService;
	}
}
