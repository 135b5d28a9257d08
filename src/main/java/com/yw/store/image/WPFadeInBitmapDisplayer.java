/*
 * Fade-in variant of the display step. It sets the same true tag under R.layout.main_tab_layout as
 * DefaultBitmapDisplayer, then the library fades the bitmap in over the given duration.
 */
package com.yw.store.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.yw.store.R;

public class WPFadeInBitmapDisplayer extends FadeInBitmapDisplayer {
	
	public WPFadeInBitmapDisplayer(int durationMillis) {
		super(durationMillis);
	}

	@Override
	public Bitmap display(Bitmap bitmap, ImageView imageView, LoadedFrom loadedFrom) {
		imageView.setTag(R.layout.main_tab_layout,Boolean.valueOf(true));
		return super.display(bitmap, imageView, loadedFrom);
	}
}
