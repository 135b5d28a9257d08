/*
 * Runs alpha fades on a view, each starting after delayMillis. fadeIn makes the view visible at
 * once and animates it from clear to opaque. fadeOut animates it to clear and sets it GONE when
 * the animation ends.
 */
package com.yw.store.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Fades views in and out after a delay.
 */
public class AnimationController {

	public void fadeIn(View view, long durationMillis, long delayMillis) {
		AlphaAnimation animation = new AlphaAnimation(0, 1);
		animation.setDuration(durationMillis);
		animation.setStartOffset(delayMillis);
		// Made visible first, since an animation on a hidden view shows nothing.
		view.setVisibility(View.VISIBLE);
		view.startAnimation(animation);
	}

	/**
	 * The view is hidden (GONE) when the fade ends.
	 */
	public void fadeOut(final View view, long durationMillis, long delayMillis) {
		AlphaAnimation animation = new AlphaAnimation(1, 0);
		animation.setDuration(durationMillis);
		animation.setStartOffset(delayMillis);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Without this the view would show at full alpha again when the animation ends, as
				// fillAfter is not set.
				view.setVisibility(View.GONE);
			}
		});
		view.startAnimation(animation);
	}
}
