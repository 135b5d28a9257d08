/*
 * Stateless helpers for network checks, recursive directory cleanup, emulator detection, app
 * restart, blank-string tests and reading the version name.
 */
package com.yw.platform.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.File;

public class CommonFunctionUtils {

	public static boolean checkNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// False when no network is active, or when the active one is not connected.
		return info != null && info.isConnected();
	}

	/** Deletes everything inside dir, keeping dir itself. */
	public static void deleteSubFile(String dir) {
		File[] files = new File(dir).listFiles();
		// listFiles returns null when dir does not exist or is not a directory, and in that case
		// nothing is done.
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Sub-directories are emptied first, because a non-empty directory cannot be deleted.
			// Failed deletions are not reported.
			if (file.isDirectory()) {
				deleteSubFile(file.getPath());
			}
			file.delete();
		}
	}

	public static boolean isEmulator(Context context) {
		// Matches common emulator build properties; a real device reporting any of these values is
		// also counted as an emulator.
		return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
				|| Build.MODEL.contains("sdk") || Build.MODEL.contains("Emulator")
				|| "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE);
	}

	/** Schedules the launcher activity to start again in one second, then ends this process. */
	public static void restartApp(Activity activity) {
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_CANCEL_CURRENT replaces any earlier pending restart with this one.
		PendingIntent pi = PendingIntent.getActivity(activity.getApplicationContext(), 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// RTC fires by wall-clock time, one second from now, after the process below has already
		// been killed.
		am.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pi);
		activity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static boolean isBlank(String str) {
		// True for null, "" and whitespace-only strings such as "  ".
		return str == null || str.trim().length() == 0;
	}

	/** The versionName of this app, or "" if unknown. */
	public static String getVersion(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// Returns "" both when the package is not found and when it has no versionName.
			return name == null ? "" : name;
		} catch (NameNotFoundException e) {
			return "";
		}
	}
}
