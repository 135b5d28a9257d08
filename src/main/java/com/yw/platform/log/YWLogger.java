/*
 * Static wrappers that pass every call straight to android.util.Log with the same arguments.
 * Unlike the SDK's Log class, nothing here checks a debug flag, so these always write.
 */
package com.yw.platform.log;

/**
 * Static logging calls over android.util.Log, shared by the SDK and the store.
 */
public class YWLogger {

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, msg);
	}

	public static void w(String tag, Throwable tr) {
		android.util.Log.w(tag, tr);
	}

	public static void w(String tag, String msg, Throwable tr) {
		android.util.Log.w(tag, msg, tr);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
