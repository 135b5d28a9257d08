/*
 * Starts YWService and binds to it through a YWServiceConnection, then exposes the bound instance;
 * YWServiceStart must run before YWGetService or YWServiceStop, which use the connection it
 * creates.
 */
package com.yw.store.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

public class YWServiceManager
{
	private Intent mYWServiceIntent = null;
	private Context mYWContext = null;
	private YWServiceConnection mYWServiceConnection = null;

	public YWServiceManager(Context context) {
		mYWContext = context;
	}

	/**
	 * Returns -1 without a context, -4 when bindService reports failure, and 0 otherwise,
	 * including when bindService throws.
	 */
	public int YWServiceStart() {
		if (mYWContext == null) {
			return -1;
		}
		mYWServiceIntent = new Intent(mYWContext, YWService.class);
		if (mYWServiceIntent == null) {
			return -2;
		}
		mYWServiceConnection = new YWServiceConnection();
		if (mYWServiceConnection == null) {
			return -3;
		}
		mYWContext.startService(mYWServiceIntent);
		try {
			boolean ret = mYWContext.bindService(mYWServiceIntent,
					mYWServiceConnection, Context.BIND_AUTO_CREATE);
			if (!ret)
				return -4;
		} catch (Exception e) {

		}
		return 0;
	}

	/**
	 * Binding completes asynchronously, so this returns null until onServiceConnected has run.
	 */
	public Service YWGetService() {
		return mYWServiceConnection.GetService();
	}

	public void YWServiceStop() {
		mYWContext.unbindService(mYWServiceConnection);
	}
}
