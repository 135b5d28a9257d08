/*
 * Registers an audio file with the MediaStore and assigns it as a system default sound or as one
 * contact's ringtone. Both methods look up the file's existing media row by its path and reuse
 * that row's ID, inserting a new row only when none exists. The resulting content URI is then
 * written into the RingtoneManager defaults or into the contact's CUSTOM_RINGTONE column.
 */
package com.yw.store.service.manager;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.yw.store.R;
import com.yw.store.utils.DialogHelper;

import java.io.File;

public class YWRingManager {
	
	@SuppressWarnings("deprecation")
	public static boolean setRing(Context context, String path, boolean isPhoneRing, boolean isMsgRing, boolean isAlarmRing) {
		Cursor cursor = null;
		boolean sucess = false;
		try {
			File file = null;
			file = new File(path);
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.SIZE, file.length());
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, file.getName());
			// Only the selected kinds are marked in values, and values is used only when a new row
			// is inserted, so an existing row keeps its own flags.
			if (isPhoneRing) {
				values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			}
			if (isMsgRing) {
				values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
			}
			if (isAlarmRing) {
				values.put(MediaStore.Audio.Media.IS_ALARM, true);
			}
			Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
			cursor = context.getContentResolver().query(uri, null, MediaStore.MediaColumns.DATA + "=?",
					new String[] { file.getAbsolutePath() }, MediaStore.MediaColumns._ID);

			Uri newUri = null;
			int count = cursor.getCount();
			// With a matching row, the value in its first column becomes the ID appended to uri;
			// otherwise a new row is inserted from values.
			if (count > 0 && cursor.moveToFirst()) {
				newUri = ContentUris.withAppendedId(uri, Long.valueOf(cursor.getString(0)));
			} else {
				newUri = context.getContentResolver().insert(uri, values);
			}
			if (newUri == null) {
				return false;
			}

			// Each selected kind sets its own default and shows its own toast, so choosing all
			// three shows three toasts.
			if (isPhoneRing) {
				RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
				DialogHelper.showShortToast(context, R.string.set_phone_ring_success);
				sucess = true;
			}
			if (isMsgRing) {
				RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, newUri);
				DialogHelper.showShortToast(context, R.string.set_sms_ring_success);
				sucess = true;
			}
			if (isAlarmRing) {
				RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, newUri);
				DialogHelper.showShortToast(context, R.string.set_alarm_ring_success);
				sucess = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
            return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return sucess;
	}
	
	/**
	 * An empty path resets the contact to the system default ringtone URI. Otherwise the file is
	 * registered and its URI is stored in the contact's CUSTOM_RINGTONE column. Only the file
	 * branch returns true, after the contact update.
	 */
	public static boolean setSingleContactRing(Context context,String path,long contactsId)
	{
		boolean result = false;

		if (TextUtils.isEmpty(path)) {
			Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactsId));
			ContentValues values = new ContentValues();
			values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString());
			context.getContentResolver().update(uri, values, null, null);
		} else {
			File sdfile = new File(path);
			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Media.DATA, sdfile.getAbsolutePath());
			values.put(MediaStore.Audio.Media.TITLE, sdfile.getName()); 
			values.put(MediaStore.Audio.Media.SIZE, sdfile.length()); 
			values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/*"); 
			// A newly inserted row is flagged only as a notification sound, not as a ringtone,
			// alarm or music.
			values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
			values.put(MediaStore.Audio.Media.IS_ALARM, false);
			values.put(MediaStore.Audio.Media.IS_MUSIC, false); 

			Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
			
			if(uri==null)
				return result;
			
			String where = MediaStore.Audio.Media.DATA + "=\"" + path + "\"";
			// The file's row is reused: deleting it would leave the default ringtone and other
			// contacts pointing at a removed row.
			Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Audio.Media._ID },
					MediaStore.Audio.Media.DATA + "=?", new String[] { path }, null);
			// A null collection URI, a null cursor or a failed insert each return false before the
			// contact is changed.
			if (cursor == null)
				return result;
			Uri newUri = cursor.moveToFirst() ? ContentUris.withAppendedId(uri, cursor.getLong(0))
					: context.getContentResolver().insert(uri, values);
			cursor.close();
			if (newUri == null)
				return result;
			
			ContentValues contactvalues = new ContentValues();
			contactvalues.put(ContactsContract.Contacts.CUSTOM_RINGTONE, newUri.toString());
			// The contact row is chosen by _ID equal to contactsId; e.g. contactsId 7 gives the
			// selection "_id = 7".
			String selection = ContactsContract.Contacts._ID + " = " + String.valueOf(contactsId);
			context.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, contactvalues, selection, null);
			
			result = true;
		}
		
		return result;
	}


}
