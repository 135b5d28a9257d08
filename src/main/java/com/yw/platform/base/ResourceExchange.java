/*
 * Keeps a single ResourceExchange bound to the application context. The context passed on the
 * first getInstance call is kept, and later ones are ignored.
 */
package com.yw.platform.base;

import android.content.Context;

/**
 * 资源对象
 */
public class ResourceExchange {
	private static ResourceExchange instance = null;
	private Context mContext;

	private ResourceExchange(Context context) {
		mContext = context.getApplicationContext();
	}

	public static ResourceExchange getInstance(Context context) {
		if (instance == null) {
			instance = new ResourceExchange(context);
		}
		return instance;
	}
}
