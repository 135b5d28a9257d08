package com.yw.store.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The store's icon view: a plain ImageView that the image loader fills.
 */
public class YWImageView extends ImageView {

	public YWImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
