package com.yw.store.common;

import android.content.Context;

import com.yw.platform.utils.CommonFunctionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps parsed server data as serialised files in the app's private cache, apart from the image
 * cache. An entry is used while it is fresh, or at any age when there is no network.
 */
public class CacheManager {
	private static final long CACHE_TIME = 30 * 60 * 1000;

	private final Context mContext;
	private final File mDir;

	public CacheManager(Context context) {
		mContext = context.getApplicationContext();
		mDir = new File(mContext.getCacheDir(), "data");
	}

	private File getFile(String key) {
		return new File(mDir, key);
	}

	public boolean isReadDataCache(String key) {
		File file = getFile(key);
		if (!file.exists()) {
			return false;
		}
		return !CommonFunctionUtils.checkNetWork(mContext)
				|| System.currentTimeMillis() - file.lastModified() < CACHE_TIME;
	}

	/** The cached object, or null when it cannot be read. */
	public Serializable readObject(String key) {
		ObjectInputStream in = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(getFile(key));
			in = new ObjectInputStream(fis);
			return (Serializable) in.readObject();
		} catch (Exception e) {
			// A damaged or outdated entry is dropped.
			getFile(key).delete();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			} else if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public boolean saveObject(Serializable obj, String key) {
		mDir.mkdirs();
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(getFile(key)));
			out.writeObject(obj);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public void clearAppCache() {
		CommonFunctionUtils.deleteSubFile(mDir.getPath());
	}
}
