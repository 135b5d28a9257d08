/*
 * Receives broadcasts but does nothing with them, since onReceive is empty.
 */
package com.yw.store.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class YWNetworkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

	}

}
