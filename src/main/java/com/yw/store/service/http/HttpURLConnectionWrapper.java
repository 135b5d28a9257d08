/*
 * Wraps an HttpURLConnection and keeps a class-wide count of connections in use: setConnection
 * increments mHttpLoadCount and logs it, and disconnect decrements it. Instances from newInstance
 * hold no connection, so setConnection must come before the delegating timeout, input and length
 * methods.
 */
package com.yw.store.service.http;

import com.yw.store.base.YWLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class HttpURLConnectionWrapper {
	private static final String TAG = "HttpURLConnectionWrapper";
	private HttpURLConnection connection = null;
	
	public HttpURLConnectionWrapper(HttpURLConnection connection)
	{
		this.connection = connection;
	}
	
	
	public static int mHttpLoadCount = 0;
	public static synchronized void addCount()
	{
		mHttpLoadCount ++;
	}
	
	public static synchronized void reduceCount()
	{
		mHttpLoadCount --;
	}
	
	public static HttpURLConnectionWrapper newInstance()
	{
		return new HttpURLConnectionWrapper(null);
	}
	
	public void setConnectTimeout(int timeoutMillis)
	{
		connection.setConnectTimeout(timeoutMillis);
	}
	
	public void setReadTimeout(int timeoutMillis)
	{
		connection.setReadTimeout(timeoutMillis);
	}
	
	public InputStream getInputStream() throws IOException
	{
		return connection.getInputStream();
	}
	
	public void setDoInput(boolean newValue) 
	{
		connection.setDoInput(newValue);
	}
	
	public int getContentLength()
	{
		return connection.getContentLength();
	}
	
	/**
	 * Decrements even when no connection was set, so each disconnect must match one setConnection
	 * or the count falls below the real number.
	 */
	public void disconnect()
	{
		reduceCount();
		if(connection != null)
			connection.disconnect();
	}
	
	public HttpURLConnection getConnection()
	{
		return connection;
	}

	public void setConnection(HttpURLConnection connection) {
		addCount();
		this.connection = connection;
		YWLogger.i(TAG, "httpcount:"+mHttpLoadCount);
	}
	
	
}
