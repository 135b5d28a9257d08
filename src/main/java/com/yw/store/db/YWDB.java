/*
 * Owns the app's single SQLite database and its schema: the yw_dm download table, search_history
 * and the yw_ignore table. getInstance hands out one shared helper, and both table helpers take
 * their SQLiteDatabase from getDataBase, so they all work on one writable connection.
 * SQLiteOpenHelper calls onCreate when the database file is new and onUpgrade when DB_VERSION is
 * higher than the stored version.
 */
package com.yw.store.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class YWDB extends SQLiteOpenHelper {
	private static final String TAG = "YWDB";
	private static YWDB instance;

	private YWDB(Context ctx) {
		super(ctx, YWDBHelperBase.DB_NAME,  null, YWDBHelperBase.DB_VERSION);
	}

	/**
	 * Creates the helper on the first call and keeps it, so the context passed on later calls is
	 * ignored.
	 */
	public static YWDB getInstance(Context context) {
		if (instance == null)
			instance = new YWDB(context);

		return instance;
	}

	public SQLiteDatabase getDataBase() {
		return this.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(TAG, "onCreate");
		try {
			// AutoIncrement Only Use For Integer
			String sql = null;
			// The column order here fixes the cursor positions that YWDMDBHelper reads, from 0 for
			// id through 11 for install. Adding or reordering columns means changing every getInt,
			// getLong and getBlob index there.
			sql = "Create TABLE IF NOT EXISTS " + YWDMDBHelper.TABLE_NAME + "(" + "["
					+ YWDMDBHelper.ID + "] integer PRIMARY KEY AUTOINCREMENT, " + "["
					+ YWDMDBHelper.URL + "] TEXT, " + "["
					+ YWDMDBHelper.NAME + "] TEXT, " + "["
					+ YWDMDBHelper.TYPE + "] integer, " + "["
					+ YWDMDBHelper.STATE + "] long, " 
					+ "[" + YWDMDBHelper.DSIZE + "] long, "
					+ "[" + YWDMDBHelper.SIZE + "] long, "
					+ "[" + YWDMDBHelper.SPEED + "] long, "
					+ "[" + YWDMDBHelper.Progress + "] integer, "
					+ "[" + YWDMDBHelper.ICON + "] BLOB, "
					+ "[" + YWDMDBHelper.SUPPORT + "] integer, "
					+ "[" + YWDMDBHelper.INSTALL + "] integer"
					+ ")";
			db.execSQL(sql);
			String sql3 = "Create TABLE IF NOT EXISTS search_history("
					+ "[_id] integer PRIMARY KEY AUTOINCREMENT, "
					+ "[keytype] TEXT,"
					+ "[keyword] TEXT)";
			db.execSQL(sql3);
			
			// The column order is id, name, bundleId, version, icon, and YWIgnoreUpdateDBHelper
			// reads the columns by those positions.
			String sql5 = "Create TABLE IF NOT EXISTS " + YWIgnoreUpdateDBHelper.TABLE_NAME + "(" + "["
					+ YWIgnoreUpdateDBHelper.ID + "] integer PRIMARY KEY AUTOINCREMENT, " + "["
					+ YWIgnoreUpdateDBHelper.NAME + "] TEXT,"
					+ "[" + YWIgnoreUpdateDBHelper.BUNDLEID + "] TEXT,"
					+ "[" + YWIgnoreUpdateDBHelper.VERSION + "] TEXT, "
					+ "[" + YWIgnoreUpdateDBHelper.ICON + "] BLOB)";
			db.execSQL(sql5);
			
		} catch(Exception e) {
        	e.printStackTrace();
        }
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "newVersion:" + newVersion + ",oldVersion:" + oldVersion);
		// Any rise in version drops all three tables and builds them again, so stored downloads,
		// search history and ignored updates are lost instead of migrated.
		if (newVersion > oldVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + YWDMDBHelper.TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS search_history");
			db.execSQL("DROP TABLE IF EXISTS " + YWIgnoreUpdateDBHelper.TABLE_NAME);
			onCreate(db);
		}
	}

}
