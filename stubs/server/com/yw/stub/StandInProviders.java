// Stand-in, not part of the product: the media store and the contacts of an old (API 22) device, which
// Robolectric lacks (contacts) or models after newer Android (its media store refuses _data paths).
// Rows live in an in-memory database; register() hands them to Robolectric's content resolver.
package com.yw.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileNotFoundException;

public class StandInProviders extends ContentProvider {
	private final String type;
	private final SQLiteDatabase db = SQLiteDatabase.create(null);

	private StandInProviders(String type, String columns) {
		this.type = type;
		db.execSQL("CREATE TABLE t (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + columns + ")");
	}

	/** Registers an empty media store ("media") and contacts ("com.android.contacts"); call it in each test. */
	public static void register() {
		ShadowContentResolver.registerProviderInternal("media", new StandInProviders("audio/mpeg",
				"_data TEXT, title TEXT, _size INTEGER, mime_type TEXT, is_ringtone INTEGER, is_notification INTEGER,"
						+ " is_alarm INTEGER, is_music INTEGER"));
		ShadowContentResolver.registerProviderInternal("com.android.contacts", new StandInProviders(null,
				"display_name TEXT, custom_ringtone TEXT, sort_key TEXT"));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/** A uri ending in a row id narrows the selection to that row. */
	private static String where(Uri uri, String selection) {
		String last = uri.getLastPathSegment();
		if (last == null || !TextUtils.isDigitsOnly(last)) {
			return selection;
		}
		return "_id = " + Long.parseLong(last) + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		return db.query("t", projection, where(uri, selection), args, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (values.containsKey("display_name") && !values.containsKey("sort_key")) {
			values.put("sort_key", values.getAsString("display_name"));
		}
		return ContentUris.withAppendedId(uri, db.insert("t", null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete("t", where(uri, selection), args);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update("t", values, where(uri, selection), args);
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		Cursor c = query(uri, new String[] { "_data" }, null, null, null);
		try {
			if (!c.moveToFirst() || c.getString(0) == null) {
				throw new FileNotFoundException(uri.toString());
			}
			return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
		} finally {
			c.close();
		}
	}
}
