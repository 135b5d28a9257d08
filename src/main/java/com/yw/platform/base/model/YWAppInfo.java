/*
 * Mutable holder for an app's id, key and context. Setters store values as given without checks,
 * so unset fields read back as null.
 */
package com.yw.platform.base.model;

import android.content.Context;

/**
 * 应用信息
 */
public class YWAppInfo {
	private String appId;
	private String appKey;
	private Context ctx;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public Context getCtx() {
		return ctx;
	}

	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}
}
