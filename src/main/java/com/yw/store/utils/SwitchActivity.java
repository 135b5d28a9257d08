package com.yw.store.utils;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.yw.store.fragactivity.AppDetailsActivity;

import java.util.Map;

/**
 * Opens and closes screens with a fade.
 */
public class SwitchActivity {
	private static long sLastBackTime;

	public static void startSecondLevelActivity(Activity activity, Intent intent) {
		activity.startActivity(intent);
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public static void startSecondLevelActivity(Activity activity, Class<?> cls) {
		startSecondLevelActivity(activity, new Intent(activity, cls));
	}

	/** data is the app map (appId, appName, appCategoryId) that AppDetailsActivity reads. */
	@SuppressWarnings("unchecked")
	public static void startDetailActivity(Activity activity, Object data) {
		AppDetailsActivity.mData = (Map<String, Object>) data;
		startSecondLevelActivity(activity, AppDetailsActivity.class);
	}

	public static void finishActivity(Activity activity) {
		activity.finish();
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/** The first Back shows a hint; a second one within two seconds closes the screen. */
	public static void Exit(Activity activity) {
		long now = System.currentTimeMillis();
		if (now - sLastBackTime > 2000) {
			sLastBackTime = now;
			Toast.makeText(activity, "再按一次退出程序", Toast.LENGTH_SHORT).show();
		} else {
			sLastBackTime = 0;
			finishActivity(activity);
		}
	}
}
