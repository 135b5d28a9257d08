/*
 * Broadcasts download-manager changes as Intents so that any registered receiver can refresh its
 * UI. Three methods report counters (downloads, updates, installs) and send nothing when the
 * context is null. The rest report one download record, always identified by the extra "dId". That
 * record is sent either whole from a ContentValues or as a single state, size, progress or
 * completion change. Each call builds a fresh Intent and returns after sendBroadcast, so delivery
 * to receivers happens asynchronously.
 */
package com.yw.store.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

public class YWDownloadUIUpdate
{
	
	public static synchronized void updateDN(final Context context,final long dCount)
	{
		if(context != null){
			Intent it = new Intent("ACTION_DOWNLOAD_NUM_CHANGE");
			it.putExtra("dCount", dCount);
			context.sendBroadcast(it);
		}
		
	}
	
	public static synchronized void updateUN(final Context context,final long uCount)
	{
		if(context != null){
			Intent it = new Intent("ACTION_UPDATE_NUM_CHANGE");
			it.putExtra("uCount", uCount);
			context.sendBroadcast(it);
		}
		
	}
	
	public static synchronized void updateIN(final Context context,final long iCount)
	{
		if(context != null){
			Intent it = new Intent("ACTION_INSTALL_NUM_CHANGE");
			it.putExtra("iCount", iCount);
			context.sendBroadcast(it);
		}
		
	}
	
	/**
	 * Copies the record's columns to extras under different keys, e.g. column "dsize" becomes
	 * "dEdSize" and "size" becomes "dSize"; both context and cv must be non-null here.
	 */
	public static synchronized void updateRecord(final Context context,final ContentValues cv)
	{
		Intent it = new Intent("ACTION_3");
		it.putExtra("dId", cv.getAsLong("id"));
		it.putExtra("dUrl", cv.getAsString("url"));
		it.putExtra("dName", cv.getAsString("name"));
		it.putExtra("dType", cv.getAsInteger("type"));
		it.putExtra("dState", cv.getAsInteger("state"));
		it.putExtra("dEdSize", cv.getAsLong("dsize"));
		it.putExtra("dSize", cv.getAsLong("size"));
		it.putExtra("dSpeed", cv.getAsLong("speed"));
		it.putExtra("dProgress", cv.getAsInteger("progress"));
		it.putExtra("dIcon", cv.getAsByteArray("icon"));
		context.sendBroadcast(it);
	}
	
	/**
	 * State goes out as a byte extra, so receivers must read "dState" with getByteExtra for this
	 * action, whereas updateRecord sends it as an Integer value.
	 */
	public static synchronized void updateState(final Context context, final long id,final byte state)
	{
		Intent it = new Intent("ACTION_2");
		it.putExtra("dId", id);
		it.putExtra("dState", state);
		context.sendBroadcast(it);
	}
	
	public static void updateSize(final Context context,final long id,final long size)
	{
		Intent it = new Intent("ACTION_6");
		it.putExtra("dId", id);
		it.putExtra("dSize", size);
		context.sendBroadcast(it);
	}
	
	public static synchronized void updateProgress(final Context context,final long id,final long speed,final int progress,final long dsize)
	{
		Intent it = new Intent("ACTION_4");
		it.putExtra("dId", id);
		it.putExtra("dSpeed", speed);
		it.putExtra("dProgress", progress);
		it.putExtra("dEdSize", dsize);
		context.sendBroadcast(it);
	}
	
	public static synchronized void updateComplete(final Context context,final long id)
	{
		Intent it = new Intent("ACTION_5");
		it.putExtra("dId", id);
		context.sendBroadcast(it);
	}
}
