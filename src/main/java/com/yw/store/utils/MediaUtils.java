package com.yw.store.utils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaUtils {
	private static final List<String> PHOTO_TYPES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

	/** "photo" for an image extension, otherwise null. */
	public static String getContentType(String ext) {
		return ext != null && PHOTO_TYPES.contains(ext.toLowerCase(Locale.US)) ? "photo" : null;
	}
}
