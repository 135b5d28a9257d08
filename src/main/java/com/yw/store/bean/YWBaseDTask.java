/*
 * Download task entity with public mutable fields for id, type, file, size and progress, state,
 * post-download settings and the UI item showing it. The button and row map are held through
 * WeakReference so the task does not keep them reachable; get() can return null once they are
 * collected, so callers must check it.
 */
package com.yw.store.bean;

import android.graphics.drawable.Drawable;

import com.yw.store.widget.DownloadButton;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * @ClassName: YWBaseDTask
 * @description 下载实体
 * 
 */
public class YWBaseDTask
{

	/**
	 * NROMAL and SOFTWARE share 1, as STOP and STOP_DOWNLOAD share 2.
	 */
	public final static byte			NROMAL			= 1;

	/** 类型 */
	public final static byte			SOFTWARE		= 1;
	public final static byte			GAME			= 4;

	public final static byte			RING			= 3;
	public final static byte			WALLPAPER		= 2;
	/** STATE **/
	public final static byte			WAITING_DOWNLOAD	= 1;
	public final static byte			STOP_DOWNLOAD	= 2;
	public final static byte			DOWNLOADING		= 3;
	public final static byte			DOWNLOAD_ERROR	= 4;

	public final static byte			STOP			= 2;

	/** 任务ID，(app的ID)**/
	public long							id;
	/** type **/
	public byte							type;

	/** apk名称 ***/
	public String						name;
	/** 下载名称 **/
	public String						fileName;
	/** 下载url地址 **/
	public String						url;
	/** 文件大小 **/
	public long							size;
	/** 已下载大小 **/
	public long							dsize;

	/** 安装 ***/
	public boolean						install;

	public boolean						msgRingSetting;
	public boolean						phoneRingSetting;
	public boolean						wallPaperSetting;

	/**  下载状态 **/
	public byte							state;
	public boolean						support;
	/** 图标 **/
	public Drawable						icon;
	/**  如果是铃声和屏保 **/
	public Object						dataString;
	/**  下载按钮 **/
	public WeakReference<DownloadButton>	itemDownload;
	/**  提供给Holder使用的数据 **/
	public WeakReference<Map<String, Object>>	map;

	@Override
	public String toString()
	{
		return "YWBaseDTask [id=" + id + ", type=" + type + ", name=" + name + ", fileName=" + fileName + ", url=" + url + ", size=" + size + ", dsize=" + dsize + ", install=" + install +
				", msgRingSetting=" + msgRingSetting + ", phoneRingSetting=" + phoneRingSetting + ", wallPaperSetting=" + wallPaperSetting + ", state=" + state + ", support=" + support + ", icon=" + icon +
				", dataString=" + dataString + ", itemDownload=" + itemDownload + ", map=" + map + "]";
	}

}
