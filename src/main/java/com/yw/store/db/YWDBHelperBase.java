/*
 * The database file name and schema version that YWDB opens with.
 */
package com.yw.store.db;

public class YWDBHelperBase {
	public static final int DB_VERSION = 1;
    public static final String DB_NAME = "yw_store_db";
}
