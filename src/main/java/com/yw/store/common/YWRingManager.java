/*
 * Registers an audio file with the media store and makes it the default phone ringtone,
 * notification sound and/or alarm. setRing looks up the file's row by its absolute path, reuses
 * that row's id when found or inserts a new row, then applies each requested type and shows one
 * toast per type. It returns true when at least one type was set; any exception is printed and
 * gives false, and the cursor is closed in every case.
 */
package com.yw.store.common;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.yw.store.R;
import com.yw.store.utils.DialogHelper;

import java.io.File;

/**
 * 声音设置
 */
public class YWRingManager
{
    /**
     * 设置系统声音
     */
    public static boolean setRing(Context context, String filePath, boolean setAsPhoneRing, boolean setAsMessageRing, boolean setAsAlarmRing)
    {
        // Declared outside the try so the finally block can close it.
        Cursor cursor = null;
        try
        {
            File soundFile = new File(filePath);
            ContentValues values = new ContentValues();
            // These values are written only when no row exists; a row that already exists keeps
            // its own ringtone, notification and alarm flags.
            values.put(MediaStore.MediaColumns.SIZE, soundFile.length());
            values.put(MediaStore.MediaColumns.DATA, soundFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, soundFile.getName());
            if (setAsPhoneRing)
            {
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            }
            if (setAsMessageRing)
            {
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            }
            if (setAsAlarmRing)
            {
                values.put(MediaStore.Audio.Media.IS_ALARM, true);
            }
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(soundFile.getAbsolutePath());
            cursor = context.getContentResolver().query(uri, null, MediaStore.MediaColumns.DATA + "=?", new String[] { soundFile.getAbsolutePath() }, MediaStore.MediaColumns._ID);
            Uri aimUri = null;
            // The query orders matches by _ID, so the first row is used; its column 0 string is
            // parsed as the row id.
            if (cursor.getCount() > 0 && cursor.moveToFirst())
            {
                aimUri = ContentUris.withAppendedId(uri, Long.valueOf(cursor.getString(0)));
            }
            else
            {
                aimUri = context.getContentResolver().insert(uri, values);
            }
            // Example: only setAsPhoneRing true sets one default, shows one toast and returns
            // true; all three false sets nothing and returns false.
            boolean isSuccess = false;
            if (setAsPhoneRing)
            {
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, aimUri);
                DialogHelper.showShortToast(context, R.string.set_phone_ring_success);
                isSuccess = true;
            }
            if (setAsMessageRing)
            {
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, aimUri);
                DialogHelper.showShortToast(context, R.string.set_sms_ring_success);
                isSuccess = true;
            }
            if (setAsAlarmRing)
            {
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, aimUri);
                DialogHelper.showShortToast(context, R.string.set_alarm_ring_success);
                isSuccess = true;
            }
            return isSuccess;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }
        // Reached only when an exception was caught above.
        return false;
    }
}
