/*
 * Starts YWService on each broadcast this receiver gets. It does not check the intent's action, so
 * any broadcast routed here starts the service.
 */
package com.yw.store.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yw.store.service.YWService;

/**
 *开机自启动服务
 */
public class YWAutoStartUpService extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent myIntent = new Intent(context, YWService.class);
		context.startService(myIntent);
	}

}
