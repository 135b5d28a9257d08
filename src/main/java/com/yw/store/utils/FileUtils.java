package com.yw.store.utils;

import android.net.Uri;
import android.os.Environment;

import com.yw.platform.utils.CommonFunctionUtils;

import java.io.File;

public class FileUtils {

	/** The external storage root, ending with "/". */
	public static String getSDRoot() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	}

	public static void deleteSubFile(String dir) {
		CommonFunctionUtils.deleteSubFile(dir);
	}

	public static Uri getImageUri(String path) {
		return Uri.fromFile(new File(path));
	}

	/** The extension without the dot, or "" when there is none. */
	public static String getFileFormat(String path) {
		if (path == null) {
			return "";
		}
		int dot = path.lastIndexOf('.');
		return dot < 0 || dot < path.lastIndexOf('/') ? "" : path.substring(dot + 1);
	}

	public static String getFileName(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** Deletes the file, or the directory with all it holds. */
	public static void deleteDirContainFile(File file) {
		if (file == null) {
			return;
		}
		if (file.isDirectory()) {
			deleteSubFile(file.getPath());
		}
		file.delete();
	}
}
