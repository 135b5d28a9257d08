package com.yw.store.service.http.runnable;

import android.os.Handler;

public class YWSearchAssociateRunnable extends YWRunnable {

	public YWSearchAssociateRunnable(Handler handler, int curTaskId, String keyWord,int type) {
		super();
	}

	@Override
	public void run() {
	}

}
