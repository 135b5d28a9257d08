/*
 * Crop screen that turns the cropped bitmap into the device wallpaper, built on CropImage. The
 * constructor picks the layout and string resource, and initOnCreate wires the cancel, set and
 * reset buttons. Set calls the base onSaveClicked; the overridden hooks store the cropped image
 * through the image loader and, after a one-second pause, set the wallpaper on a background thread
 * that posts its toast back through mHandler.
 */
package com.yw.store.cropimage;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.view.View;

import com.yw.store.R;
import com.yw.store.service.http.YWHttpManager;
import com.yw.store.utils.DialogHelper;

/**
 * 壁纸图片裁剪和设置界面
 */
public class WallpaperCropActivity extends CropImage {
	
	/**
	 * 壁纸设置中标志
	 */
	protected boolean mSetting = false;
	

	/**
	 * Sets the layout and string resource fields inherited from CropImage.
	 */
	public WallpaperCropActivity(){
		mLayoutId = R.layout.wallpaper_cropimage;
		mStringResId = R.string.wallpaper_setting;
	}
	
	@Override
	protected void initOnCreate() {
		findViewById(R.id.wallpaper_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		findViewById(R.id.wallpaper_set).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any exception that reaches here closes the screen instead of leaving it half
				// done.
				try{
					onSetClick(v);
				}catch(Exception e){
					finish();
				}
			}
		});
		findViewById(R.id.wallpaper_reset).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reset();
			}
		});
		
	}
	/**
	 * 设置项响应
	 * @param view
	 */
	public void onSetClick(View view) {
		try {
			onSaveClicked();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void handlerAfterCrop(Bitmap bitmap) {
		try {
			// Pauses the calling thread for one second before the wallpaper is set.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		setWallPaper(bitmap);
	}

	@Override
	protected void saveOutput(Bitmap bitmap) {
		String path = mImagePath;
		YWHttpManager.getInstance().getImageLoader().saveCropWallPaper(path, bitmap);
	}
	
	private void setWallPaper(final Bitmap bitmap) {
		// setBitmap runs off the calling thread, and UI work returns through mHandler because
		// toasts and finish belong on the handler's thread.
		Thread thread = new Thread(new Runnable() {// 在后台线程设置壁纸
			@SuppressLint("NewApi")
			@Override
			public void run() {
				try {
					WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
		            wallpaperManager.setBitmap(bitmap);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							DialogHelper.showShortToast(WallpaperCropActivity.this, R.string.wallpaper_set_success);
							// mSetting is cleared and the screen closed only on success; on
							// failure the screen stays open.
							mSetting = false;
							afterSet();
						}
					});
				} catch (Exception e) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							DialogHelper.showShortToast(WallpaperCropActivity.this, R.string.wallpaper_set_failed);
						}
					});
					e.printStackTrace();
				}
				// The bitmap is recycled after either outcome, so nothing may use it after
				// setWallPaper has been called.
				bitmap.recycle();
			}
		});
		thread.start();
	}

	private void afterSet()
	{
		finish();
	}
}
