/*
 * Shows the bitmap at once, with no animation, after tagging the view with true under the key
 * R.layout.main_tab_layout, the same mark the fade-in displayer sets.
 */
package com.yw.store.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.yw.store.R;

public class DefaultBitmapDisplayer implements BitmapDisplayer {
	@Override
	public Bitmap display(Bitmap bitmap, ImageView imageView, LoadedFrom loadedFrom) {
		imageView.setTag(R.layout.main_tab_layout,Boolean.valueOf(true));
		imageView.setImageBitmap(bitmap);
		return bitmap;
	}
}
