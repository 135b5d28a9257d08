/*
 * The constructor keeps none of its arguments and run does nothing.
 */
package com.yw.store.service.http.runnable;

public class YWDownloadCountRunnable extends YWRunnable{

	public YWDownloadCountRunnable(int appVersionId, byte type, byte[] tokenkey){
	}
	@Override
	public void run() {
	}

}
