/*
 * Shared front for the Universal Image Loader singleton. It builds three option presets once and
 * routes each load method to the library with one of them. The view-based loads differ only in
 * preset, while loadImage and loadBitmapByUrl deliver the bitmap to a listener instead of a view.
 * stop, pause, resume and release pass lifecycle control straight to the library.
 */
package com.yw.store.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

public class YWLibImageLoader {
	
	private static YWLibImageLoader instance = null;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	BitmapDisplayer mWPDisplayer = null;
	BitmapDisplayer mDefaultDisplayer = null;
	protected DisplayImageOptions mLoadWPImageoptions = null;
	protected DisplayImageOptions mLoadImageoptions = null;
	protected DisplayImageOptions mLoadImageNoDiscoptions = null;;
	
	public YWLibImageLoader(){
		// The fade-in preset lasts 500 ms.
		mWPDisplayer = new WPFadeInBitmapDisplayer(500);
		mDefaultDisplayer = new DefaultBitmapDisplayer();
		// Fade-in preset with memory and disk caching. All three presets post display to the main
		// looper and decode as RGB_565 at 2 bytes per pixel instead of 4, so a 500x500 image needs
		// about 500 KB rather than 1 MB.
		mLoadWPImageoptions = new DisplayImageOptions.Builder()
				.cacheInMemory().cacheOnDisc().displayer(mWPDisplayer)
				.handler(new Handler(Looper.getMainLooper()))
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		mLoadImageoptions = new DisplayImageOptions.Builder()
		.cacheInMemory().cacheOnDisc().displayer(mDefaultDisplayer)
		.handler(new Handler(Looper.getMainLooper()))
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// Same as mLoadImageoptions but memory-only, so nothing is written to disk.
		mLoadImageNoDiscoptions = new DisplayImageOptions.Builder()
		.cacheInMemory().displayer(mDefaultDisplayer)
		.handler(new Handler(Looper.getMainLooper()))
		.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	public static YWLibImageLoader getInstance(){
		// Created on the first call and reused afterwards.
		if(instance ==null){
			instance = new YWLibImageLoader();
		}
		return instance;
	}
	
	public void loadDrawableNoDisc(String imageUrl,ImageView imageView){
		mImageLoader.displayImage(imageUrl, imageView,
				mLoadImageNoDiscoptions);
	}
	
	public void loadDrawable(String imageUrl,ImageView imageView){
		mImageLoader.displayImage(imageUrl, imageView,
				mLoadImageoptions);
	}
	
	public void loadWPDrawable(String imageUrl,ImageView imageView){
		mImageLoader.displayImage(imageUrl, imageView,
				mLoadWPImageoptions);
	}
	
	public void loadWPContainCallback(String uri, ImageView imageView,
			ImageLoadingListener listener) {
		// Uses the plain preset, not the fade-in one, and reports progress to listener.
		mImageLoader.displayImage(uri, imageView, mLoadImageoptions , listener);
	}
	
	public void loadBitmapByUrl(String imageUrl,ImageLoadingListener listener){
		// Loads with no view and no preset, so the library's default options apply and the bitmap
		// arrives only through listener.
		mImageLoader.loadImage(imageUrl, listener);
	}
	
	public void loadImage(String uri, ImageLoadingListener listener){
		mImageLoader.loadImage(uri,  listener);
	}
	
	public void loadImage(String uri, ImageSize minImageSize, ImageLoadingListener listener){
		mImageLoader.loadImage(uri, minImageSize, listener);
	}
	
	public void loadImage(String uri, DisplayImageOptions options, ImageLoadingListener listener){
		mImageLoader.loadImage(uri, options,  listener);
	}
	
	public void loadImage(String uri, ImageSize targetImageSize, DisplayImageOptions options, ImageLoadingListener listener){
		mImageLoader.loadImage(uri, targetImageSize, options, listener);
	}
	
	public void clearMemoryCache(){
		mImageLoader.clearMemoryCache();
	}
	
	public void clearDiscCache(){
		mImageLoader.clearDiscCache() ;
	}
	
	public String getLoadingUriForView(ImageView imageView){
		return mImageLoader.getLoadingUriForView(imageView);
	}
	
	public void cancelDisplayTask(ImageView imageView){
		// A null view is ignored rather than passed to the library.
		if(imageView != null){
			mImageLoader.cancelDisplayTask(imageView);
		}
	}
	
	public void release(){
		// Stops pending tasks first, then destroys the library instance.
		mImageLoader.stop();
		mImageLoader.destroy();
	}
	
	public void stop(){
		mImageLoader.stop();
	}
	
	public void resume(){
		mImageLoader.resume();
	}
	
	public void pause(){
		
		mImageLoader.pause();
	}
}
