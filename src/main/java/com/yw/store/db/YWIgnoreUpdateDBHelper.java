/*
 * Keeps the list of apps whose updates are ignored in the yw_ignore table of the shared YWDB
 * database, one row per bundleId with its name, version and icon. insert checks query(bundleId)
 * first so the same bundleId is not stored twice, and delete removes a row by id. The
 * Handler-based query loads every row into a YWViewInfo on a new thread and posts the result back.
 */
package com.yw.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.yw.store.bean.YWViewInfo;
import com.yw.store.service.http.YWHttpManager;

import java.util.HashMap;

public class YWIgnoreUpdateDBHelper {
	public final static String TABLE_NAME = "yw_ignore";
	public final static String ID = "id";
	public final static String BUNDLEID = "bundleId";
	public final static String NAME = "name";
	public final static String VERSION = "version";
	public final static String ICON = "icon";
	private SQLiteDatabase mDb;
	/**
	 * volatile, so the double-checked getInstance shows other threads a fully built helper.
	 */
	private volatile static YWIgnoreUpdateDBHelper instance;
	
	public static YWIgnoreUpdateDBHelper getInstance(Context context) {
		if (instance == null) {
            synchronized (YWHttpManager.class) {
                if (instance == null) {
                    instance = new YWIgnoreUpdateDBHelper(context);
                }
            }
        }
		return instance;
	}
	
	public YWIgnoreUpdateDBHelper(Context context) {
		mDb = YWDB.getInstance(context).getDataBase();
	}

	/**
	 * Has no try block, so unlike YWDMDBHelper.getCount, any error reaches the caller.
	 */
	public long getCount() {
		Cursor cursor = mDb.rawQuery("select count(*) from " + TABLE_NAME, null);
		cursor.moveToFirst();
		long ret = cursor.getLong(0);
		cursor.close();
		return ret;
	}
	
	/**
	 * Returns true when any row's bundleId matches by LIKE, and false for a null id, no match or
	 * SQLException.
	 */
	public boolean query(String bundleId) {
		if (bundleId == null) {
			return false;
		}
		boolean ret = false;
		Cursor cursor = null;
		try {
			cursor = mDb.rawQuery("select id from " + TABLE_NAME + " where bundleId like ?",
					new String[] { bundleId });
	        if(cursor.getCount() > 0) {
	        	ret = true;
	        }
	    } catch (SQLException e) {
	        ret =  false;
	    } finally {
			if (cursor != null)
				cursor.close();
		}
        return ret;
	}
	
	/**
	 * On an empty table it posts what=5 with info unchanged. Otherwise it appends every row to
	 * info.dataList, marks info as loaded and last, and posts info.tag. An exception is printed
	 * and no message is sent.
	 */
	public void query(final YWViewInfo info, final Handler handler) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				Cursor cursor = null;
				try {
					cursor = mDb.rawQuery("select * from " + TABLE_NAME, null);
					if (cursor.getCount() == 0) {
						Message msg = new Message();
						msg.what = 5;
						msg.obj = info;
						handler.sendMessage(msg);
						return;						
					}
					
					cursor.moveToFirst();
				
					while (!cursor.isAfterLast()) {
						
						HashMap<String, Object> map = new HashMap<String, Object>();
						// The indexes follow yw_ignore's column order, and the id is kept as a
						// string.
						map.put("iId", cursor.getInt(0) + "");
						map.put("iName", cursor.getString(1));
						map.put("iBundleId", cursor.getString(2));
						map.put("iVersion", cursor.getString(3));
						map.put("iIcon", cursor.getBlob(4));
						info.dataList.add(map);
						cursor.moveToNext();
					}
					info.Loaded = true;
					info.islast = true;
					Message msg = new Message();
					msg.what = info.tag;
					msg.obj = info;
					handler.sendMessage(msg);
					
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		});
		t.start();
	}
	
	public long insert(ContentValues cv) {
		long res = 0;
		// Returns -1 without inserting when the bundleId is already stored; otherwise it returns
		// the new row id, or 0 if insert throws.
		if (query(cv.getAsString(BUNDLEID))) {
			return -1;
		}
		try {
			res = mDb.insert(TABLE_NAME, null, cv);
		} catch (Exception e) {
		}
		return res;
	}
	
	public synchronized int delete(long id) {
		String whereClause = ID + "=?";
		String[] whereArgs = { Long.toString(id) };
		return mDb.delete(TABLE_NAME, whereClause, whereArgs);
	}

}
