/*
 * Stores login history in a local SQLite table keyed by uid. Each public method opens the
 * database, does one query or write and then closes the helper, so every call reopens the
 * database. Because uid is the primary key, insert on an existing uid fails and returns -1;
 * updateUser changes an existing row instead.
 */
package com.yw.platform.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.yw.platform.base.model.YWLoginInfo;

import java.util.ArrayList;

/**
 * 登录历史记录
 */
public class YWLoginDBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "yw_platform_login.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE_NAME = "login_history";

	public YWLoginDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_NAME
				+ " (uid INTEGER PRIMARY KEY, name TEXT, pwd TEXT, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and recreates it empty, discarding saved history.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	/** 按登录时间倒序 */
	public ArrayList<YWLoginInfo> query() {
		ArrayList<YWLoginInfo> list = new ArrayList<YWLoginInfo>();
		// Rows come back newest first by time; an empty table gives an empty list.
		Cursor cursor = getReadableDatabase().query(TABLE_NAME,
				new String[] { "uid", "name", "pwd", "time" }, null, null,
				null, null, "time desc");
		while (cursor.moveToNext()) {
			YWLoginInfo info = new YWLoginInfo();
			// Column indexes follow the projection order uid, name, pwd, time.
			info.setUid(cursor.getLong(0));
			info.setName(cursor.getString(1));
			info.setPwd(cursor.getString(2));
			info.setTime(cursor.getLong(3));
			list.add(info);
		}
		cursor.close();
		close();
		return list;
	}

	public long query(long uid) {
		// Returns -1 when no row has this uid; otherwise it returns the stored uid, which equals
		// the argument.
		long ret = -1;
		Cursor cursor = getReadableDatabase().query(TABLE_NAME,
				new String[] { "uid" }, "uid=?",
				new String[] { String.valueOf(uid) }, null, null, null);
		if (cursor.moveToFirst()) {
			ret = cursor.getLong(0);
		}
		cursor.close();
		close();
		return ret;
	}

	public int delete(long uid) {
		// Returns 0 or 1, since uid is unique.
		int count = getWritableDatabase().delete(TABLE_NAME, "uid=?",
				new String[] { String.valueOf(uid) });
		close();
		return count;
	}

	public long insert(YWLoginInfo info) {
		ContentValues cv = new ContentValues();
		cv.put("uid", info.getUid());
		cv.put("name", info.getName());
		cv.put("pwd", info.getPwd());
		cv.put("time", info.getTime());
		long id = getWritableDatabase().insert(TABLE_NAME, null, cv);
		close();
		return id;
	}

	public int updateUser(long uid, long time, String pwd, String account) {
		ContentValues cv = new ContentValues();
		cv.put("name", account);
		cv.put("pwd", pwd);
		cv.put("time", time);
		// Returns 0 when no row has this uid, leaving the table unchanged.
		int count = getWritableDatabase().update(TABLE_NAME, cv, "uid=?",
				new String[] { String.valueOf(uid) });
		close();
		return count;
	}
}
