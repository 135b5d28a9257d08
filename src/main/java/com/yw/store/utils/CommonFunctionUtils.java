package com.yw.store.utils;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * The SDK's helpers plus those only the store uses.
 */
public class CommonFunctionUtils extends com.yw.platform.utils.CommonFunctionUtils {

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			return 0;
		}
	}

	/** The heap limit of this app in MB. */
	public static int getMemoryClass(Context context) {
		return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
	}

	/** Heap memory this process uses, in KB. */
	public static long getThisProcessMemeryInfo(Context context) {
		Runtime runtime = Runtime.getRuntime();
		return (runtime.totalMemory() - runtime.freeMemory()) / 1024;
	}

	public static boolean isNetWorkAvailable(Context context) {
		return checkNetWork(context);
	}

	/** May be called from any thread: Dialog.dismiss posts itself to the dialog's thread. */
	public static void cancelDialog(Dialog dialog) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
