package com.yw.store.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class DialogHelper {
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	public static void showShortToast(Context context, int resId) {
		showShortToast(context, context.getString(resId));
	}

	/** Safe from any thread: the toast is posted to the main looper. */
	public static void showShortToast(final Context context, final String text) {
		sMainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** The dialog is returned unshown; callers call show(). */
	public static ProgressDialog showLoading(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setCancelable(false);
		return dialog;
	}

	public static void hideLoading(ProgressDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
