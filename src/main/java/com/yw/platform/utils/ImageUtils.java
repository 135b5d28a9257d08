/*
 * Reads and writes strings and booleans in the private SharedPreferences file yw_share_prefs. Each
 * setter commits at once and blocks until the write finishes. The two boolean getters differ only
 * in the default for a missing key.
 */
package com.yw.platform.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps small flags and values in one SharedPreferences file.
 */
public class ImageUtils {
	private static final String PREFS_NAME = "yw_share_prefs";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void setSharePreferences(Context context, String key, String value) {
		// commit's success flag is discarded.
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static void setSharePreferences(Context context, String key, boolean value) {
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getStringKeyForBoolValueF(Context context, String key) {
		// A missing key reads as false here, while getStringKeyForBoolValueT reads it as true.
		return getPrefs(context).getBoolean(key, false);
	}

	public static boolean getStringKeyForBoolValueT(Context context, String key) {
		return getPrefs(context).getBoolean(key, true);
	}
}
