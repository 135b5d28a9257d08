/*
 * Wraps the shared YWLibImageLoader singleton for asynchronous display into ImageViews, and adds
 * synchronous helpers that decode cached icon and wallpaper bitmaps from fixed cache directories
 * or write bitmaps out as JPEG files. The fixed thread pool built in the constructor is used only
 * by loadShotImage, which fetches a bitmap off the caller's thread and hands it back through the
 * caller's Handler. release() shuts that pool down and nulls the field, so loadShotImage cannot
 * run after it. Several display overloads accept a Handler or placeholder Bitmap but pass only the
 * URL and view on.
 */
package com.yw.store.service.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.yw.platform.utils.CommonFunctionUtils;
import com.yw.store.R;
import com.yw.store.base.YWBasePath;
import com.yw.store.image.YWLibImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 
 * <p>
 * 工具类图片加载类
 * </p>
 */
public class YWImageLoader {

  public YWImageLoader() {
    int i = Runtime.getRuntime().availableProcessors();
    // The pool is sized at twice the processor count, so a 4-core device gets 8 worker threads.
    mExecutorService = Executors.newFixedThreadPool(i * 2);
    mImageLoader = YWLibImageLoader.getInstance();
  }

  private ExecutorService mExecutorService;
  private YWLibImageLoader mImageLoader;

  public void release() {
    // shutdownNow interrupts running fetches and drops queued ones before the field is cleared.
    mExecutorService.shutdownNow();
    mExecutorService = null;
    mImageLoader.release();
  }

  /**
   * Returns the written file's path, or null if the file could not be created or written.
   */
  public String saveCropWallPaper(String url, Bitmap bitmap) {
    String filename = null;

    // 清除存储的壁纸缓存
    File cacheDir = new File(YWBasePath.CROPCACHEPATH);
    if (!cacheDir.exists()) {
      cacheDir.mkdirs();
    } else {
      File[] files = cacheDir.listFiles();
      // Once the crop cache holds three or more entries, everything in it is deleted first, so it
      // never grows past a few files.
      if (files != null && files.length >= 3) {
        CommonFunctionUtils.deleteSubFile(cacheDir.getPath());
      }
    }

    // Seconds since the epoch plus an underscore keeps names distinct per second; at 12345678 ms
    // with URL ".../img/b.jpg" the file becomes "12345_b.jpg".
    String prefix = System.currentTimeMillis() / 1000 + "_";
    String subUrl = url.substring(url.lastIndexOf("/") + 1);

    File file = new File(YWBasePath.CROPCACHEPATH + prefix + subUrl);

    if (file.exists()) {
      file.delete();
    }

    try {
      file.createNewFile();
    } catch (IOException e) {
      return filename;
    }

    try {
      FileOutputStream out = new FileOutputStream(file);
      // Quality 100 keeps the cropped wallpaper at full JPEG quality.
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
      out.close();
    } catch (Exception e) {
      e.printStackTrace();
      return filename;
    }

    filename = file.getPath();

    return filename;
  }

  /**
   * Disk-only lookup: returns null when the name cannot be cut from the URL, the file is missing,
   * or decoding fails or runs out of memory.
   */
  public synchronized Bitmap loadIcon(String url) {
    String name = null;
    Bitmap bitmap = null;
    try {
      name = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("g") + 1);
    } catch (java.lang.StringIndexOutOfBoundsException e) {
      return bitmap;
    }
    File file = new File(YWBasePath.ICONCACHEPATH + name);
    if (!file.exists()) {
      bitmap = null;
    } else {
      try {
        bitmap = BitmapFactory.decodeFile(YWBasePath.ICONCACHEPATH + name);
      } catch (OutOfMemoryError e) {

      }

    }
    return bitmap;
  }

  public synchronized Bitmap loadWP(String url) {
    // Same naming rule as loadIcon, but with no catch, so a bad URL throws
    // StringIndexOutOfBoundsException to the caller.
    String name = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("g") + 1);
    File file = new File(YWBasePath.WPCACHEPATH + name);
    Bitmap bitmap = null;
    if (!file.exists()) {
      bitmap = null;
    } else {
      try {
        bitmap = BitmapFactory.decodeFile(YWBasePath.WPCACHEPATH + name);
      } catch (OutOfMemoryError e) {

      }
    }
    return bitmap;
  }

  public void loadDrawable(final String url, final ImageView iv,
      final Bitmap loadBitmap, Handler handler) {
    mImageLoader.loadDrawable(url, iv);
  }

  public void loadDrawable(final String url, final ImageView iv) {
    mImageLoader.loadDrawable(url, iv);
  }

  public void loadDrawable(final String url, final ImageView iv, Handler handler) {
    mImageLoader.loadDrawable(url, iv);
  }

  public void loadWPDrawable(final String url, final ImageView iv,
      final Bitmap loadBitmap, Handler handler) {
    mImageLoader.loadWPDrawable(url, iv);
  }

  public void loadWPDrawable(final String url, final ImageView iv, Handler handler) {
    // The placeholder is shown at once and stays until the library replaces it.
    iv.setImageResource(R.drawable.wallpaper_default_load);
    mImageLoader.loadWPDrawable(url, iv);
  }
  
  public void loadWPDrawableWithCallback(final String url, final ImageView iv, ImageLoadingListener listener){
    iv.setImageResource(R.drawable.wallpaper_default_load);
    mImageLoader.loadWPContainCallback(url, iv, listener);
  }

  public void loadAD(final String url, final ImageView iv, Handler handler) {
    mImageLoader.loadDrawable(url, iv);
  }

  /**
   * Throws if called after release(), because the pool field is then null.
   */
  public void loadShotImage(final String url, final ImageView imageView,
      final Handler handler) {
    mExecutorService.submit(new Runnable() {
      @Override
      public void run() {
        Bitmap b = YWImageUtility.getBitmapByUrl(url);
        // The bitmap is applied on the Handler's thread 20 ms later, keeping the view update off
        // the pool thread.
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            // A failed fetch leaves the view's current image unchanged.
            if (b != null && imageView != null) {
              imageView.setImageBitmap(b);
            }
          }
        }, 20);
      }
    });
  }

  public void loadDrawableNoDisc(String url, ImageView iv, Bitmap loadBitmap,
      Handler handler) {
    mImageLoader.loadDrawableNoDisc(url, iv);
  }

  /**
   * Writes only when no file of that name exists yet, at JPEG quality 70; creation and write
   * failures are logged and otherwise ignored.
   */
  public void saveFileToDWPSDCard(String url, Bitmap bitmap) {
    File dir = new File(YWBasePath.WDOWNLOADPATH);
    if (!dir.exists()) {
      dir.mkdirs();
    }
    String iconPrefix = url.substring(url.lastIndexOf("/") + 1);
    File file = new File(YWBasePath.WDOWNLOADPATH + iconPrefix);
    if (!file.exists()) {
      try {
        file.createNewFile();
      } catch (IOException e) {
        Log.e("saveFileToDWPSDCard", e.getMessage());
        return;
      }
      try {
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
        out.close();
      } catch (FileNotFoundException e) {
        Log.e("saveFileToDWPSDCard", e.getMessage());
      } catch (IOException e) {
        Log.e("saveFileToDWPSDCard", e.getMessage());
      }
    }
  }

  /**
   * Only the in-memory cache is cleared; disk caches are left as they are.
   */
  public void flushCache() {
    mImageLoader.clearMemoryCache();
  }

  public void cancelDisplayTask(ImageView iv) {
    mImageLoader.cancelDisplayTask(iv);
  }

  public void stop() {
    mImageLoader.stop();
  }
  
  public void resume(){
    mImageLoader.resume();
  }
  
  public void pause(){
    mImageLoader.pause();
  }
}
