package com.yw.store.service.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.text.format.Formatter;

import com.yw.store.base.YWBaseFragmentTag;
import com.yw.store.base.YWBasePath;
import com.yw.store.bean.YWBaseDTask;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.service.http.runnable.YWRunnable;
import com.yw.store.utils.BaseFun;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the rings, wallpapers and apks that were downloaded to storage.
 */
public class YWFileManager {
	private static final String TEMP_POSTFIX = ".temp";

	/** 1 when the ring named ringName was downloaded, else 0. */
	public static byte getRingState(String ringName) {
		return getRingFilePathByName(ringName) != null ? YWBaseFragmentTag.RING_STATE_SETABLE : YWBaseFragmentTag.RING_STATE_DOANLOADABLE;
	}

	/** The downloaded file of a ring, named as YWService names it, or null. */
	public static String getRingFilePathByName(String ringName) {
		int index = ringName.lastIndexOf('.');
		String name = index > 0 ? ringName.substring(0, index) : ringName;
		String path = YWBasePath.RDOWNLOADPATH + BaseFun.filterString(name) + ".mp3";
		return new File(path).exists() ? path : null;
	}

	public static String getRingFilePathByState(String downUrl, String ringName, byte state) {
		return state == YWBaseFragmentTag.RING_STATE_SETABLE ? getRingFilePathByName(ringName) : downUrl;
	}

	/** Whether the file of url was downloaded; type is YWService's download type: a wallpaper, a ring, or else an apk. */
	public static boolean checkFileExists(byte type, String url) {
		String dir = type == YWBaseDTask.WALLPAPER ? YWBasePath.WDOWNLOADPATH : type == YWBaseDTask.RING ? YWBasePath.RDOWNLOADPATH
				: YWBasePath.SDOWNLOADPATH;
		return new File(dir + url.substring(url.lastIndexOf('/') + 1)).exists();
	}

	/** The local file of a wallpaper url, or "" when it is not on storage. */
	public static String getWPPathByUrl(String url) {
		String path = YWBasePath.WDOWNLOADPATH + url.substring(url.lastIndexOf('/') + 1);
		return new File(path).exists() ? path : "";
	}

	/** Finished files in dir whose names end with postfix ("" for any), oldest first. */
	private static List<File> listDownloaded(String dir, String postfix) {
		List<File> list = new ArrayList<File>();
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return list;
		}
		for (File file : files) {
			String name = file.getName();
			if (file.isFile() && !name.endsWith(TEMP_POSTFIX) && name.toLowerCase().endsWith(postfix)) {
				list.add(file);
			}
		}
		Collections.sort(list, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.valueOf(a.lastModified()).compareTo(b.lastModified());
			}
		});
		return list;
	}

	/** Fills info.dataList from the ring folder and sends info.tag, or 5 when there is none. */
	public static void getRingFromRDownedPath(final Context context, final YWViewInfo info, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (File file : listDownloaded(YWBasePath.RDOWNLOADPATH, ".mp3")) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("ringName", file.getName());
					map.put("ringTime", getDurationSeconds(file.getPath()));
					map.put("ringSize", Formatter.formatFileSize(context, file.length()));
					map.put("ringUrl", file.getAbsolutePath());
					map.put("downUrl", file.getAbsolutePath());
					map.put("ringState", (byte) 1);
					list.add(map);
				}
				sendList(info, list, handler, 5);
			}
		}.start();
	}

	private static String getDurationSeconds(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return ms == null ? "" : String.valueOf(Long.parseLong(ms) / 1000);
		} catch (RuntimeException e) {
			return "";
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
	}

	/** Fills info.dataList with rows of two wallpapers (wpPUrl0, wpPUrl1: names in WDOWNLOADPATH). */
	public static void getWallPaperFromWDownedPath(final YWViewInfo info, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				List<File> files = listDownloaded(YWBasePath.WDOWNLOADPATH, "");
				for (int i = 0; i < files.size(); i += 2) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("wpPUrl0", files.get(i).getName());
					if (i + 1 < files.size()) {
						map.put("wpPUrl1", files.get(i + 1).getName());
					}
					list.add(map);
				}
				sendList(info, list, handler, 5);
			}
		}.start();
	}

	/** One map per parsable apk in the app download folder. */
	public static List<Map<String, Object>> getAllApkFromSDownedPath(Context context) {
		PackageManager pm = context.getPackageManager();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (File file : listDownloaded(YWBasePath.SDOWNLOADPATH, ".apk")) {
			String path = file.getAbsolutePath();
			PackageInfo pack = pm.getPackageArchiveInfo(path, 0);
			if (pack == null) {
				continue;
			}
			Map<String, Object> map = new HashMap<String, Object>();
			ApplicationInfo app = pack.applicationInfo;
			if (app != null) {
				app.sourceDir = path;
				app.publicSourceDir = path;
				map.put("appIcon", app.loadIcon(pm));
				map.put("appName", String.valueOf(app.loadLabel(pm)));
			} else {
				map.put("appName", pack.packageName);
			}
			map.put("appSize", Formatter.formatFileSize(context, file.length()));
			map.put("appVersion", pack.versionName);
			map.put("install", String.valueOf(YWApkManager.checkIfInstall(pm, pack.packageName, pack.versionCode)));
			map.put("appPath", path);
			map.put("appPackageName", pack.packageName);
			map.put("showType", 1);
			list.add(map);
		}
		return list;
	}

	/** As above on a worker thread; sends info.tag with the list, or 72 when there is none. */
	public static void getAllApkFromSDownedPath(final Context context, final YWViewInfo info, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				sendList(info, getAllApkFromSDownedPath(context), handler, 72);
			}
		}.start();
	}

	private static void sendList(YWViewInfo info, List<Map<String, Object>> list, Handler handler, int emptyWhat) {
		info.dataList.clear();
		if (list.isEmpty()) {
			YWRunnable.sendInfoMsg(handler, info, emptyWhat);
			return;
		}
		info.dataList.addAll(list);
		info.Loaded = true;
		info.islast = true;
		YWRunnable.sendInfoMsg(handler, info, info.tag);
	}

	/** Deletes the unfinished download named fileName from whichever download folder holds it. */
	public static void delDownLoadingFile(String fileName) {
		String[] dirs = { YWBasePath.SDOWNLOADPATH, YWBasePath.RDOWNLOADPATH, YWBasePath.WDOWNLOADPATH };
		for (String dir : dirs) {
			new File(dir + fileName + TEMP_POSTFIX).delete();
		}
	}
}
