/*
 * Keeps a capped, newest-first list of search keywords in the SQLite table "search_history", using
 * the database handed out by the YWDB singleton. Each row is read with column 1 as the type and
 * column 2 as the keyword, and queries sort by _id descending so the latest search comes first.
 * insert deletes any row with the same keyword and type before adding the new one, so a repeated
 * search moves to the top instead of appearing twice. Only when the entry is new does insert trim
 * rows until the count is back at recordNum.
 */
package com.yw.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yw.store.base.YWLogger;
import com.yw.store.bean.YWSearchHistory;

import java.util.ArrayList;
import java.util.List;

public class YWSearchHisDBHelper {

    private static final String SEARCH_TABLE_NAME = "search_history";

    private SQLiteDatabase mDb = null;

    /** 数据库默认存放条数，为20条 */
    private int recordNum = 20;

    public YWSearchHisDBHelper(Context context) {
        mDb = YWDB.getInstance(context).getDataBase();
    }

    /**
     * Walks every row newest first. The type and keyword come from the select-all column
     * positions, so the table's column order must stay _id, keytype, keyword. An empty table gives
     * an empty list, and the cursor is closed before returning.
     */
    public List<YWSearchHistory> queryForList() {

        Cursor cursor = query();
        List<YWSearchHistory> listent = new ArrayList<>();
        while (cursor.moveToNext()) {
            YWSearchHistory drt = new YWSearchHistory();
            drt.type = cursor.getString(1);
            drt.keyword = cursor.getString(2);
            listent.add(drt);
        }
        cursor.close();
        return listent;
    }

    /**
     * Same mapping as the unfiltered version, but the argument is the keytype value that rows must
     * equal, not an SQL clause.
     */
    public List<YWSearchHistory> queryForList(String where) {
        Cursor cursor = query(where);
        List<YWSearchHistory> listent = new ArrayList<>();
        while (cursor.moveToNext()) {
            YWSearchHistory drt = new YWSearchHistory();
            drt.type = cursor.getString(1);
            drt.keyword = cursor.getString(2);
            listent.add(drt);
        }
        cursor.close();
        return listent;
    }

    private Cursor query() {
        Cursor cur = mDb.query(SEARCH_TABLE_NAME, null, null, null, null, null, "_id desc");
        return cur;
    }

    private Cursor query(String keytype) {
        // The value is bound to the placeholder, not spliced in. String.valueOf turns a null
        // keytype into the text "null", so null matches only rows stored with that literal type.
        Cursor cur = mDb.rawQuery("select * from " + SEARCH_TABLE_NAME + " where keytype=?"
                + " order by _id desc", new String[] {String.valueOf(keytype)});
        return cur;
    }

    /**
     * Example with recordNum 20 and 20 stored rows: a new keyword makes 21 rows, n = 21 - 20 = 1,
     * and one deleteFirst call brings it back to 20. A repeated keyword is deleted and re-added,
     * so the count is unchanged and trimming is skipped. Because the keyword is trimmed first, "
     * abc" and "abc" count as the same entry. A null keyword throws at trim.
     */
    public void insert(String type, String keyword) {
        keyword = keyword.trim();
        // This must run before the insert, so it removes the old copy rather than the new row. The
        // new row then gets a higher _id and sorts first.
        boolean isExists = deleteIfExists(type, keyword); // 删除重复的，并同步id

        ContentValues cv = new ContentValues();
        cv.put("keytype", type);
        cv.put("keyword", keyword);

        long id = mDb.insert(SEARCH_TABLE_NAME, null, cv);
        YWLogger.i("TAG", "insert id:" + id);

        if (!isExists) {
            int n = getHistoryCount() - getRecordNum();
            // Post-decrement runs the body exactly n times. When n is zero or negative, nothing is
            // deleted.
            while (n-- > 0) {
                deleteFirst();
            }
        }
    }
    public void deleteFirst() {
        // Deletes the single row whose _id the limit-1 subquery yields. On an empty table nothing
        // matches and 0 is logged.
        int n = mDb.delete(SEARCH_TABLE_NAME, "_id = ( select _id from " + SEARCH_TABLE_NAME + " limit 1)  ", null);
        YWLogger.i("tag", "delete:" + n);
    }

    /**
     * Both keyword and type must match. Returns true when at least one row was removed, which
     * insert uses to skip trimming.
     */
    public boolean deleteIfExists(String type, String keyword) {
        int n = mDb.delete(SEARCH_TABLE_NAME, "keyword=? and keytype=?", new String[] {keyword, type});
        YWLogger.i("tag", "delete exists:" + n);
        return n > 0;
    }

    /**
     * Returns 0 both when the table is empty and when the query throws, since the exception is
     * only printed.
     */
    public int getHistoryCount() {
        int n = 0;
        try {
            Cursor c = mDb.query(SEARCH_TABLE_NAME, new String[] {"count(*)"}, null, null, null, null, null);
            if (c.moveToFirst())
                n = c.getInt(0);
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return n;
    }

    /**
     * Removes the row with this _id, if one exists.
     */
    public void delete(int _id) {
        mDb.delete(SEARCH_TABLE_NAME, "_id=?", new String[] {String.valueOf(_id)});
    }
    /**
     * Null where-clause removes every history row.
     */
    public void delete(){
        mDb.delete(SEARCH_TABLE_NAME,null,null);
    }

    public int getRecordNum() {
        return recordNum;
    }

    /**
     * Only affects later inserts of new entries. Lowering it does not trim existing rows until the
     * next such insert.
     */
    public void setRecordNum(int recordNum) {
        this.recordNum = recordNum;
    }

}
