/*
 * Shared byte constants used across the app as codes: app types, type keys with their string
 * forms, app and ringtone states, and fragment tags. Codes are unique only inside a small group,
 * and many tags reuse numbers from other groups, so a value means something only relative to the
 * group it is compared against.
 */
package com.yw.store.base;

/**
 * @ClassName: YWBaseFragmentTag
 * @description 整个APP共用的静态标签类
 * 
 */
public class YWBaseFragmentTag
{

	/** 不同应用类型 **/
	public final static byte	TYPE_SOFT		= 0;
	public final static byte	TYPE_GAME		= 1;
	/** 类型键 */
	public final static byte	SOFT_KEY		= 1;
	public final static byte	RING_KEY		= 2;
	public final static byte	WP_KEY			= 3;
	public final static byte	TOOL_KEY		= 4;

	public final static String	RING_KEY_TEXT	= "ring";
	public final static String	SOFT_KEY_TEXT	= "soft-game";
	public final static String	TOOL_KEY_TEXT	= "tools";
	/** 应用状态 **/
	public final static byte	APP_STATE_DOWNLOADABLE	= 0;
	public final static byte	APP_STATE_DOWNLOADING	= 1;
	public final static byte	APP_STATE_PAUSE			= 2;
	/** 显示为安装 **/
	public final static byte	APP_STATE_INSTALLABLE	= 3;
	public final static byte	APP_STATE_OPENABLE		= 4;
	public final static byte	APP_STATE_UPDATABLE		= 5;
	public final static byte	APP_STATE_UNINSTALLED	= 6;
	public final static byte	APP_STATE_UNINSTALLABLE	= 7;

	/** 铃声的状态 **/
	public final static byte	RING_STATE_DOANLOADABLE	= 0;
	public final static byte	RING_STATE_SETABLE		= 1;
	/** FRAGMENT TAG **/
	public final static byte	ALL						= 0;
	public final static byte	UPTODATE				= 1;
	
	public final static byte	UPDATE					= 4;
	/** 更多 **/
	public final static byte	MORE					= 5;

	public final static byte	DETAILS					= 13;
	public final static byte	COMMENT					= 14;
	
	public final static byte	IUPDATE					= 28;
	/** 热门搜索 **/
	public final static byte	SEARCH					= 2;
	public final static byte	RANKING					= 3;
	public final static byte	RANK					= 6;
	/** 分类 **/
	public final static byte	SORT					= 4;

	
	public final static byte	PHONE					= 5;
	public final static byte	SMS						= 6;
	public final static byte	REVIEW					= 7;

	/**
	 * SEARCHHELP and QUESTION share 9, as SEARCHRES and SECOND_CATEGORY share 10 below; Java
	 * rejects two case labels of equal value, so one switch cannot tell such a pair apart.
	 */
	public final static byte	SEARCHHELP				= 9;
	public final static byte	QUESTION				= 9;

	public final static byte	SEARCHRES				= 10;
	public final static byte	SECOND_CATEGORY			= 10;

	public final static byte	RING_CATEGORY			= 11;
	// -------
	public final static byte	AD						= 22;
	public final static byte	DOWNLOAD				= 23;
	public final static byte	RDOWNED					= 19;
	public final static byte	DOWNING					= 7;
	public final static byte	DOWNED					= 8;
	public final static byte	GDOWNED					= 24;
	public final static byte	COLLECTION				= 25;

	/** 游戏 **/
	public final static byte	GAME					= 16;

	/** 屏蔽更新 */
	public final static byte	IGNOREUPDATE			= 12;

	/** 卸载 */
	public final static byte	UNINSTALL				= 15;

	/** 软件 **/
	public final static byte	SOFTWARE				= 15;

	/**
	 * Same value 12 as IGNOREUPDATE, just as SOFTWARE shares 15 with UNINSTALL.
	 */
	public final static byte	WALLPAPER_HOME			= 12;

	/** 壁纸 */
	public final static byte	WALLPAPER				= 18;

	/** 铃声 **/
	public final static byte	RING					= 17;

	/** ----三个标签 ---**/
	public final static byte	RECOMMEND				= 2;
	public final static byte	MANAGE					= 3;
	public final static byte	SMANAGE					= 21;

	public final static byte	HOME					= 1;
	public final static byte	STOPICDETAIL			= 27;
	public final static byte	ALLUPDATE				= 11;
	
	
	public final static byte	APPLIST					= 8;
	public final static byte	AMOVING					= 16;
	public final static byte	SREVIEWDETAIL			= 29;
	
	public final static byte	WDOWNED = 26;
	/**
	 * Sits beside the tags but equals ALL at 0.
	 */
	public final static byte EVENT_LOADING_HOME_APP_LIST_INFO = 0;
}
