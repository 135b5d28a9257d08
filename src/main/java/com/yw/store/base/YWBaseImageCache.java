package com.yw.store.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.yw.store.R;

/**
 * @ClassName: YWBaseImageCache
 * @description 统一通过缓存的Bitmap类
 * 
 */
public class YWBaseImageCache
{

	/**
	 * Each default image is decoded at most once per live instance and then held for the life of
	 * the process. Only the Resources of the passed Context are read, so no Context is kept.
	 */
	private static Bitmap	sIconBitmap	= null;
	private static Bitmap	sRCDBitmap	= null;
	private static Bitmap	sWPBitmap	= null;
	private static Bitmap	sAdBitmap	= null;
	private static Bitmap	sTransparenBitmap	= null;

	/**
	 * @Title: getDefaultAdBitmap
	 * @Description: 默认广告图片
	 * @param @param context
	 * @param @return
	 * @return Bitmap
	 */
	public static Bitmap getDefaultAdBitmap(Context context)
	{
		// Decodes again when the bitmap is missing or was recycled, so recycling the shared
		// instance costs one extra decode. If decodeResource yields null, that null is returned
		// and the next call tries again.
		if (sAdBitmap == null || sAdBitmap.isRecycled())
		{
			sAdBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_ad_img);
		}
		return sAdBitmap;
	}
	
	/**
	 * @Title: getDefaultTransparentBitmap
	 * @Description: 默认透明图片
	 * @param @param context
	 * @param @return
	 * @return Bitmap
	 */
	public static Bitmap getDefaultTransparentBitmap(Context context)
	{
		if (sTransparenBitmap == null || sTransparenBitmap.isRecycled())
		{
			sTransparenBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_transparent);
		}
		return sTransparenBitmap;
	}

	/**
	 * @Title: getDefaultIconBitmap
	 * @Description: 获取默认icon图片
	 * @param @param context
	 * @param @return
	 * @return Bitmap
	 */
	public static Bitmap getDefaultIconBitmap(Context context)
	{
		if (sIconBitmap == null || sIconBitmap.isRecycled())
		{
			sIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_default_image);
		}
		return sIconBitmap;
	}

	/**
	 * @Title: getDefaultWPBitmap
	 * @Description: 默认壁纸或主题图片
	 * @param @param context
	 * @param @return
	 * @return Bitmap
	 */
	public static Bitmap getDefaultWPBitmap(Context context)
	{
		if (sWPBitmap == null || sWPBitmap.isRecycled())
		{
			sWPBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.wallpaper_default_load);
		}
		return sWPBitmap;
	}

	/**
	 * @Title: getDefaultCDBitmap
	 * @Description: 默认专辑封面图片
	 * @param @param context
	 * @param @return
	 * @return Bitmap
	 */
	public static Bitmap getDefaultCDBitmap(Context context)
	{
		if (sRCDBitmap == null || sRCDBitmap.isRecycled())
		{
			sRCDBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ring_wp_default_img);
		}
		return sRCDBitmap;
	}

}
