/*
 * The constructor keeps none of its arguments and run does nothing.
 */
package com.yw.store.service.http.runnable;

public class YWInstallCountRunnable extends YWRunnable {
	public YWInstallCountRunnable( String packageName, byte[] tokenkey){
	}
	@Override
	public void run() {
	}
}
