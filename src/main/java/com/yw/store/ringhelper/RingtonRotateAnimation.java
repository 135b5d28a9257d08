package com.yw.store.ringhelper;

import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

/**
 * A rotation that can be paused at its current angle and resumed from there.
 */
public class RingtonRotateAnimation extends RotateAnimation {
	private boolean mPaused = false;
	private long mElapsedAtPause = -1;

	public RingtonRotateAnimation(float fromDegrees, float toDegrees, int pivotXType,
			float pivotXValue, int pivotYType, float pivotYValue) {
		super(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);
	}

	@Override
	public boolean getTransformation(long currentTime, Transformation outTransformation) {
		if (mPaused) {
			// Keeps the start time moving with the clock, so the angle stays where it was.
			if (mElapsedAtPause < 0) {
				mElapsedAtPause = currentTime - getStartTime();
			}
			setStartTime(currentTime - mElapsedAtPause);
		}
		return super.getTransformation(currentTime, outTransformation);
	}

	@Override
	public void startNow() {
		mPaused = false;
		super.startNow();
	}

	public void pause() {
		mElapsedAtPause = -1;
		mPaused = true;
	}

	public void resume() {
		mPaused = false;
	}
}
