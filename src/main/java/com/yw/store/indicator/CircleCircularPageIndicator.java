package com.yw.store.indicator;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The dot indicator of the details screenshots; it behaves as CirclePageIndicator.
 */
public class CircleCircularPageIndicator extends CirclePageIndicator {

	public CircleCircularPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
