// Stand-in for the JazzyViewPager library (com.jfeinstein.jazzyviewpager), which no registry
// here serves: a ViewPager with only the members this app calls and only the Stack effect.
package com.jfeinstein.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Stack
	}

	private static final float SCALE_MAX = 0.5f;

	private TransitionEffect mEffect;
	private final HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	/** Adapters register each page they instantiate, so the effect can find it by position. */
	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(Integer.valueOf(position), obj);
	}

	private View findViewFromObject(int position) {
		Object o = mObjs.get(Integer.valueOf(position));
		if (o == null || getAdapter() == null) {
			return null;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (getAdapter().isViewFromObject(v, o)) {
				return v;
			}
		}
		return null;
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		if (mEffect == TransitionEffect.Stack) {
			// The next page waits under the current one and grows while the current one slides off.
			View left = findViewFromObject(position);
			View right = findViewFromObject(position + 1);
			boolean moving = offset > 0;
			if (right != null) {
				float scale = moving ? (1 - SCALE_MAX) * offset + SCALE_MAX : 1;
				right.setScaleX(scale);
				right.setScaleY(scale);
				right.setTranslationX(moving ? -getWidth() - getPageMargin() + offsetPixels : 0);
			}
			if (left != null) {
				left.setScaleX(1);
				left.setScaleY(1);
				left.setTranslationX(0);
				if (moving) {
					left.bringToFront();
				}
			}
		}
		super.onPageScrolled(position, offset, offsetPixels);
	}
}
