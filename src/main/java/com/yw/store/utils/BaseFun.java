package com.yw.store.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.yw.platform.utils.CommonFunctionUtils;

import java.io.ByteArrayOutputStream;

public class BaseFun {

	/** The IMEI, or null when the phone has none or does not give it out. */
	public static String getDeviceId(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm.getDeviceId();
			return TextUtils.isEmpty(id) ? null : id;
		} catch (SecurityException e) {
			return null;
		}
	}

	public static String getLocalMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String mac = info == null ? null : info.getMacAddress();
		return mac == null ? "" : mac;
	}

	public static String getVersionName(Context context) {
		return CommonFunctionUtils.getVersion(context);
	}

	/** Removes the characters that file names may not hold. */
	public static String filterString(String name) {
		return name.replaceAll("[\\\\/:*?\"<>|\\r\\n\\t]", "");
	}

	public static boolean isSDCardAvaiable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** PNG bytes of the drawable, or null for none. */
	public static byte[] drawableToBytes(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		Bitmap bitmap;
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			int w = Math.max(1, drawable.getIntrinsicWidth());
			int h = Math.max(1, drawable.getIntrinsicHeight());
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(canvas);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	public static Drawable bytesToDrawable(byte[] bytes) {
		Bitmap bitmap = bytesToBitmap(bytes);
		return bitmap == null ? null : new BitmapDrawable(bitmap);
	}

	public static Bitmap bytesToBitmap(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/** Wallpapers are 3:5 (480x800). */
	public static int getWPHeightByWidth(int width) {
		return width * 5 / 3;
	}

	public static int convertDip2Px(Context context, int dip) {
		return ImageUtils.dip2px(context, dip);
	}
}
