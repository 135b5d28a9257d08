package com.yw.platform.log;

/**
 * The SDK's log: silent until setDebugMode() is called.
 */
public class Log {
	private static boolean sDebug = false;

	public static void setDebugMode() {
		sDebug = true;
	}

	public static void i(String tag, String msg) {
		if (sDebug) {
			YWLogger.i(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (sDebug) {
			YWLogger.e(tag, msg);
		}
	}
}
