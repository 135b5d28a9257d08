/*
 * Reads and writes rows of the yw_dm download table through the shared YWDB connection. Rows come
 * back in one of three forms: string-keyed maps for views, sent as Handler messages from new
 * threads or returned as a list; YWBaseDTask objects for the download queue; or a YWSize snapshot.
 * Single columns are updated by row id. The url lookups return small codes: -1 for a null url, 0
 * for no match and -2 on SQLException. Every reader takes columns by position, so all of them
 * depend on the column order set in YWDB.onCreate.
 */
package com.yw.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.yw.store.bean.YWBaseDTask;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.utils.BaseFun;
import com.yw.store.utils.IOStreamUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YWDMDBHelper {
	public final static String TABLE_NAME = "yw_dm";
	public final static String ID = "id";
	public final static String URL = "url";
	public final static String NAME = "name";
	public final static String TYPE = "type";
	public final static String STATE = "state";
	public final static String SIZE = "size";
	public final static String DSIZE = "dsize";
	public final static String SPEED = "speed";
	public final static String Progress = "progress";
	public final static String ICON = "icon";
	public final static String SUPPORT = "support";
	public final static String INSTALL = "install";
	private SQLiteDatabase mDB;
	private static final String TAG = "YWDMDBHelper";

	public YWDMDBHelper(Context context) {
		mDB = YWDB.getInstance(context).getDataBase();
	}

	
	/**
	 * Returns 0 if the count query throws. It is synchronized on this helper, like delete and the
	 * update methods.
	 */
	public synchronized long getCount() {
		Cursor cursor = null;
		long ret = 0L;
		try {
			cursor = mDB.rawQuery("select count(*) from " + TABLE_NAME, null);
			cursor.moveToFirst();
			ret = cursor.getLong(0);
			Log.i(TAG, "all count:" + ret);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return ret;
	}

	/**
	 * Runs on a new thread and posts what=63 to handler. obj is null when no row has exactly this
	 * url; otherwise it is a map built from the first matching row only.
	 */
	public void query(final String dUrl, final Handler handler) {
		Thread t = new Thread(new Runnable() {

			public void run() {
				Cursor cursor = null;
				try {
					cursor = mDB.rawQuery("select * from " + TABLE_NAME + " where url = ?",
							new String[] { String.valueOf(dUrl) });
					if (cursor.getCount() == 0) {
						Message msg = new Message();
						msg.what = 63;
						msg.obj = null;
						handler.sendMessage(msg);
						return;
					}
					cursor.moveToFirst();
					if (!cursor.isAfterLast()) {

						HashMap<String, Object> map = new HashMap<String, Object>();

						// In the map, numbers are stored as strings, the icon as raw bytes, and
						// support and install as Booleans. Any non-zero value counts as true, so
						// readers must cast to these types.
						map.put("dId", cursor.getInt(0) + "");

						map.put("dUrl", cursor.getString(1));

						map.put("dName", cursor.getString(2));

						map.put("dType", cursor.getInt(3) + "");
						
						map.put("dState", cursor.getInt(4) + "");

						map.put("dEdSize", cursor.getLong(5) + "");

						map.put("dSize", cursor.getLong(6) + "");
						
						map.put("dSpeed", 0+ "");

						map.put("dProgress", cursor.getLong(8) + "");

						map.put("dIcon", cursor.getBlob(9));
						
						map.put("support", cursor.getInt(10) == 0 ? false : true);
						
						map.put("install", cursor.getInt(11) == 0 ? false : true);

						Message msg = new Message();
						msg.what = 63;
						msg.obj = map;
						handler.sendMessage(msg);
					}

				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		});
		t.start();
	}

	/**
	 * Reads the whole table on a new thread. On an empty table it posts what=73 with info
	 * unchanged. Otherwise it marks info as loaded and last and posts info.tag, so the handler
	 * tells the two cases apart by what.
	 */
	public void query(final YWViewInfo info, final Handler handler) {
		Thread t = new Thread(new Runnable() {

			public void run() {
				Cursor cursor = null;
				try {
					cursor = mDB.rawQuery("select * from " + TABLE_NAME, null);
					if (cursor.getCount() == 0) {
						Message msg = new Message();
						msg.what = 73;
						msg.obj = info;
						handler.sendMessage(msg);
						return;
					}
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {

						HashMap<String, Object> map = new HashMap<String, Object>();

						map.put("dId", cursor.getInt(0) + "");

						map.put("dUrl", cursor.getString(1));

						map.put("dName", cursor.getString(2));

						map.put("dType", cursor.getInt(3) + "");
						
						map.put("dState", cursor.getInt(4) + "");

						map.put("dEdSize", cursor.getLong(5) + "");

						map.put("dSize", cursor.getLong(6) + "");
						
						map.put("dSpeed", 0+ "");

						map.put("dProgress", cursor.getLong(8) + "");

						map.put("dIcon", cursor.getBlob(9));
						
						map.put("support", cursor.getInt(10) == 0 ? false : true);
						
						map.put("install", cursor.getInt(11) == 0 ? false : true);

						// dataList is not cleared first, so a second call with the same info
						// appends every row again.
						info.dataList.add(map);
	
						cursor.moveToNext();
					}
					info.Loaded = true;
					info.islast = true;
					Message msg = new Message();
					msg.what = info.tag;
					msg.obj = info;
					handler.sendMessage(msg);
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		});
		t.start();
	}
	
	/**
	 * Does the same full-table read synchronously, and each map also carries showType 0. An empty
	 * table gives an empty list.
	 */
	public List<Map<String, Object>> query() {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		Cursor cursor = null;
		try {

			cursor = mDB.rawQuery("select * from " + TABLE_NAME, null);
			if (cursor.getCount() == 0) {

				return items;

			}

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {

				HashMap<String, Object> map = new HashMap<String, Object>();

				map.put("dId", cursor.getInt(0) + "");

				map.put("dUrl", cursor.getString(1));

				map.put("dName", cursor.getString(2));

				map.put("dType", cursor.getInt(3) + "");
				
				map.put("dState", cursor.getInt(4) + "");

				map.put("dEdSize", cursor.getLong(5) + "");

				map.put("dSize", cursor.getLong(6) + "");
				
				map.put("dSpeed", 0+ "");

				map.put("dProgress", cursor.getLong(8) + "");

				map.put("dIcon", cursor.getBlob(9));
				
				map.put("support", cursor.getInt(10) == 0 ? false : true);
				
				map.put("install", cursor.getInt(11) == 0 ? false : true);

				map.put("showType", 0);

				items.add(map);

				cursor.moveToNext();

			}

		} finally {

			if (cursor != null)

				cursor.close();

		}

		return items;

	}

	/**
	 * Returns 1 if any row whose url matches by LIKE is in state 1 or 3, and 0 if none is. Because
	 * LIKE is used, '%' and '_' inside url act as wildcards.
	 */
	public long query(String url) {
		if (url == null) {
			return -1;
		}
		long ret = -2;
		Cursor cursor = null;
		try {
			cursor = mDB.rawQuery("select * from " + TABLE_NAME + " where url like ? and state in(1,3)",
					new String[] { url });
			if (cursor.getCount() == 0) {
				ret =  0;
				// The return inside try still runs finally, so the cursor is closed.
				return ret;
			}
			ret = 1;
			
        } catch (SQLException e) {
            e.printStackTrace();
        }  finally {
			if (cursor != null)
				cursor.close();
		}
        return ret;
	}
	
	/**
	 * Uses the same return codes as query(String), but matches rows in state 1 or 2.
	 */
	public long queryDownloading(String url) {
		if (url == null) {
			return -1;
		}
		long ret = -2;
		Cursor cursor = null;
		try {
			cursor = mDB.rawQuery("select * from " + TABLE_NAME + " where url like ? and state in(1,2)",
					new String[] { url });
			if (cursor.getCount() == 0) {
				ret =  0;
				return ret;
			}
			ret = 1;
			
        } catch (SQLException e) {
            e.printStackTrace();
        }  finally {
			if (cursor != null)
				cursor.close();
		}
        return ret;
	}
	
	/**
	 * Returns the id of the first LIKE-matching row in the given state, or 0 if there is none.
	 * AUTOINCREMENT ids start at 1, so 0 is never a real id.
	 */
	public int query(String url, byte state) {
		if (url == null)
			return -1;
		int ret = -2;
		Cursor cursor = null;
		try {
			cursor = mDB.rawQuery("select * from " + TABLE_NAME + " where url like ? and state=" + state,
					new String[] { url });
			if (cursor.getCount() == 0) {
				ret =  0;
				return ret;
			}
			cursor.moveToFirst();
			ret = cursor.getInt(0);
        } catch (SQLException e) {
            e.printStackTrace();
        }  finally {
			if (cursor != null)
				cursor.close();
		}
        return ret;
	}

	/**
	 * Holds a snapshot of one row: dsize from column 5, tsize from column 6, support and install
	 * from columns 10 and 11. As a non-static inner class, each instance keeps a reference to its
	 * helper.
	 */
	public class YWSize {
		public long dsize;
		public long tsize;
		public boolean support;
		public boolean install;
	}

	/**
	 * Returns null for id <= 0, for a missing row and on SQLException alike, so the caller cannot
	 * tell these cases apart.
	 */
	public YWSize query(long id) {
		if (id <= 0)
			return null;
		YWSize ret = null;
		Cursor cursor = null;
		try {
			cursor = mDB.rawQuery("select * from " + TABLE_NAME + " where id=" + id, null);
			if (cursor.getCount() == 0) {
				return null;
			}
			ret = new YWSize();
			cursor.moveToFirst();
			ret.dsize = cursor.getLong(5);
			ret.tsize = cursor.getLong(6);
			ret.support = cursor.getInt(10) == 0 ? false : true;
			ret.install = cursor.getInt(11) == 0 ? false : true;
		} catch (SQLException e) {
			e.printStackTrace();
			ret = null;
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return ret;
	}
	    
	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert reports a failure. If insert throws
	 * instead, the result is 0.
	 */
	public long insert(ContentValues cv) {
		long res = 0;
		try {
			res = mDB.insert(TABLE_NAME, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Returns the number of rows removed, which is 0 when no row has this id.
	 */
	public synchronized int delete(long id) {
		String[] whereArgs = { Long.toString(id) };
		int res = mDB.delete(TABLE_NAME, "id=?", whereArgs);
		return res;
	}

	public synchronized int update(long id, byte state) {
		ContentValues cv = new ContentValues();
		cv.put(STATE, (Byte) state);

		String[] whereArgs = { Long.toString(id) };
		int res = mDB.update(TABLE_NAME, cv, "id=?", whereArgs);

		return res;
	}
	
	public synchronized int update(long id, long size) {
		ContentValues cv = new ContentValues();
		cv.put(SIZE, size);

		String[] whereArgs = { Long.toString(id) };
		int res = mDB.update(TABLE_NAME, cv, "id=?", whereArgs);

		return res;
	}
	
	public synchronized int updateInstall(long id, boolean install) {
		ContentValues cv = new ContentValues();
		// The flag is stored as 0 or 1, which matches the ==0 checks used when reading support and
		// install.
		cv.put(INSTALL, install == false ? 0 : 1);

		String[] whereArgs = { Long.toString(id) };
		int res = mDB.update(TABLE_NAME, cv, "id=?", whereArgs);

		return res;
	}
	
	public synchronized int updateSupport(long id, boolean support) {
		ContentValues cv = new ContentValues();
		cv.put(SUPPORT, support == false ? 0 : 1);

		String[] whereArgs = { Long.toString(id) };
		int res = mDB.update(TABLE_NAME, cv, "id=?", whereArgs);

		return res;
	}

	/**
	 * Writes speed, progress and downloaded size in a single update, so all three change together
	 * for the row.
	 */
	public synchronized int update(long id, long speed, int progress, long dsize) {
		ContentValues cv = new ContentValues();
		cv.put(SPEED, (long) speed);
		cv.put(Progress, (int) progress);
		cv.put(DSIZE, (long) dsize);

		String[] whereArgs = { Long.toString(id) };
		int res = mDB.update(TABLE_NAME, cv, "id=?", whereArgs);

		return res;
	}

	/**
	 * Moves every row in state 1 or 3 to the given state with one SQL statement.
	 */
	public void updateAll(byte state) {
		String sql = "update " + TABLE_NAME + " set " + STATE + "=" + state
				+ " where state in(1,3)";
		mDB.execSQL(sql);
		return;
	}

	/**
	 * Collects the state-3 tasks first, then the state-1 tasks, and moves the state-3 ones to
	 * state 1 both in the table and in the returned objects. For example, two rows in state 3 and
	 * one in state 1 give a list of three, and the first two are updated. filecount marks where
	 * the state-3 entries end.
	 */
	public List<YWBaseDTask> queryAllWaitingTaskId() {
		List<YWBaseDTask> ids = new ArrayList<YWBaseDTask>();

		List<YWBaseDTask> filelist = null;
		int filecount = 0;
		try {
			filelist = queryTaskListByState(3);
			filecount = filelist.size();
			ids.addAll(filelist);

			filelist = queryTaskListByState(1);
			ids.addAll(filelist);

			// tasks taken from state 3 are moved to state 1
			for (int i = 0; i < filecount; i++) {
				long tid = ids.get(i).id;
				update(tid, (byte) 1);
				ids.get(i).state = 1;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ids;
	}
	
	/**
	 * Matches the url exactly (=, not LIKE) and returns the first row's id. It returns -1 for a
	 * null url or no row, and -2 on SQLException.
	 */
	public long queryTaskId(String url) {
		if (url == null)
			return -1;
		long ret = -1;
		Cursor cursor = null;
		try {

			cursor = mDB.rawQuery("select * from " + TABLE_NAME + " where url = ?",
					new String[] { url });

			if (cursor.getCount() == 0) {
				return ret;
			}

			if (cursor.moveToNext()) {
				ret = cursor.getInt(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			ret = -2;
		} finally {

			if (cursor != null)
				cursor.close();
		}

		return ret;
	}
	
	/**
	 * Builds one YWBaseDTask per row in the given state. Any exception stops the read, and the
	 * tasks gathered so far are returned.
	 */
	public List<YWBaseDTask> queryTaskListByState(int state) {
		List<YWBaseDTask> ids = new ArrayList<YWBaseDTask>();
		Cursor cursor = null;
		try {
			cursor = mDB.rawQuery("select * from " + TABLE_NAME + " where state = " + state, null);
			while (cursor.moveToNext()) {
				YWBaseDTask task = new YWBaseDTask();
				task.id = cursor.getInt(0);
				task.url = cursor.getString(1);
				task.name = cursor.getString(2);
				task.type = (byte) cursor.getInt(3);
				task.state = (byte) cursor.getInt(4);
				
				// Takes the text between the last '/' and the last '.', e.g. ".../apps/game.apk"
				// gives "game". If no '.' follows the last '/', the whole last segment is used.
				task.fileName = IOStreamUtils.parsePackname(task.url);
				
				task.dsize = cursor.getLong(5);
				task.size = cursor.getLong(6);
				// Decodes the stored icon bytes into a Drawable for the task.
				task.icon = BaseFun.bytesToDrawable(cursor.getBlob(9));
				task.support = cursor.getInt(10) == 0? false : true;
				task.install = cursor.getInt(11) == 0? false : true;
				ids.add(task);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ids;
	}

}
