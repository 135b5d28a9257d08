/*
 * Builds storage directory paths once, when the class is first initialized, by prefixing
 * FileUtils.getSDRoot() to fixed subpaths; download folders sit under DOWNLOADROOTPATH and cache
 * folders under CACHEROOTPATH. The fields are not final, so any code may reassign them, and they
 * do not follow later changes to the SD root.
 */
package com.yw.store.base;

import com.yw.store.utils.FileUtils;

/**
 * @ClassName: YWBasePath
 * @description 常用的缓存路径
 * 
 */
public class YWBasePath
{

	public static String	DOWNLOADROOTPATH	= FileUtils.getSDRoot() + "ywstore/download/";
	public static String	SDOWNLOADPATH		= FileUtils.getSDRoot() + "ywstore/download/app/";
	/**
	 * Game downloads share one directory with SDOWNLOADPATH.
	 */
	public static String	GDOWNLOADPATH		= FileUtils.getSDRoot() + "ywstore/download/app/";
	public static String	RDOWNLOADPATH		= FileUtils.getSDRoot() + "ywstore/download/ring/";
	public static String	WDOWNLOADPATH		= FileUtils.getSDRoot() + "ywstore/download/wallpaper/";

	public static String	SAVE_PHOTO_DIR		= FileUtils.getSDRoot() + "ywstore/Camera/";
	public static String	EXCEPTION_DIR		= FileUtils.getSDRoot() + "ywstore/exception/";
	public static String	CACHEROOTPATH		= FileUtils.getSDRoot() + "ywstore/cache/";

	public static String	ICONCACHEPATH		= FileUtils.getSDRoot() + "ywstore/cache/icon/";

	public static String	WPCACHEPATH			= FileUtils.getSDRoot() + "ywstore/cache/wp/";

	public static String	ADCACHEPATH			= FileUtils.getSDRoot() + "ywstore/cache/ad/";

	public static String	CROPCACHEPATH		= FileUtils.getSDRoot() + "ywstore/cache/crop/";
}
