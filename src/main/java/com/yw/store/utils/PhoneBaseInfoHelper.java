package com.yw.store.utils;

import android.os.Build;

public class PhoneBaseInfoHelper {

	public static String getPhoneManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}
}
