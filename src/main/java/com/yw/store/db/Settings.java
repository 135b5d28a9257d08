/*
 * Stores one integer wallpaper mode in the private "Configuration" preferences file, where
 * getWallpaperMode reads it and setWallpaperMode writes it.
 */
package com.yw.store.db;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings {
	
	public static final String CONFIG = "Configuration";
	public static final String CONFIG_MODE = "mode";
	
	public static int getWallpaperMode(Context context) {
		SharedPreferences userInfo = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
		// Returns -1 when no mode has been saved yet.
		int value = userInfo.getInt(CONFIG_MODE, -1);
		return value;		
	}
	
	public static void setWallpaperMode(Context context, int value) {
		SharedPreferences userInfo = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userInfo.edit();
		editor.putInt(CONFIG_MODE, value);
		// commit writes synchronously, so a getWallpaperMode call that follows sees the new value.
		editor.commit();
	}
}
