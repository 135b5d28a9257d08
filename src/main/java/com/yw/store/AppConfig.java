/*
 * Keeps string settings in one properties file in a private app directory, behind one process-wide
 * instance. Each read loads the whole file again. Each write reads, changes and rewrites the whole
 * file under the instance lock, so writes through this instance do not drop each other's keys.
 */
package com.yw.store;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * App properties kept in a private file, such as the login cookie.
 */
public class AppConfig {
	private static final String CONFIG_FILE = "config";
	private static AppConfig sAppConfig;

	private final File mFile;

	private AppConfig(Context context) {
		mFile = new File(context.getDir("config", Context.MODE_PRIVATE), CONFIG_FILE);
	}

	public static synchronized AppConfig getAppConfig(Context context) {
		if (sAppConfig == null) {
			// Holds the application context, so the instance keeps no activity alive.
			sAppConfig = new AppConfig(context.getApplicationContext());
		}
		return sAppConfig;
	}

	public synchronized Properties get() {
		Properties props = new Properties();
		// There is no file before the first save, so an empty set is returned; a read error
		// returns whatever was loaded before it.
		if (!mFile.exists()) {
			return props;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(mFile);
			props.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(in);
		}
		return props;
	}

	public String get(String key) {
		return get().getProperty(key);
	}

	public synchronized void set(Properties ps) {
		Properties props = get();
		props.putAll(ps);
		save(props);
	}

	public synchronized void set(String key, String value) {
		Properties props = get();
		props.setProperty(key, value);
		save(props);
	}

	public synchronized void remove(String... keys) {
		Properties props = get();
		for (String key : keys) {
			props.remove(key);
		}
		save(props);
	}

	/**
	 * Writes a .tmp file, syncs it to disk and renames it over the real file, so a failure
	 * mid-write leaves the old file whole; on failure the temp file is deleted.
	 */
	private void save(Properties props) {
		File tmp = new File(mFile.getPath() + ".tmp");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(tmp);
			props.store(out, null);
			out.getFD().sync();
			out.close();
			// Nulled after closing so the catch and finally blocks do not close it again.
			out = null;
			if (!tmp.renameTo(mFile)) {
				throw new IOException("rename failed");
			}
		} catch (IOException e) {
			e.printStackTrace();
			close(out);
			out = null;
			tmp.delete();
		} finally {
			close(out);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
