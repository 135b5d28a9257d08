/*
 * Holds one lazily created YWApp; the private constructor leaves getApp as the only way to get it.
 */
package com.yw.platform;

/**
 * SDK全局对象
 */
public class YWApp {
	private static YWApp app = null;

	private YWApp() {
	}

	public static YWApp getApp() {
		if (app == null) {
			app = new YWApp();
		}
		return app;
	}
}
