/*
 * Tracks which page of a ViewPager is current and runs a caller-supplied Runnable every 5 seconds
 * on a single background thread to advance it. A drag stops the timer and returning to idle
 * restarts it with the remembered Runnable. init must run first to set the item count, and
 * getNextAVPosition gives the index the Runnable should move to.
 */
package com.yw.store.listener;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class YWAVWallController implements ViewPager.OnPageChangeListener {
	private int mCurrentAV = 0;
	private int mMaxSize;
	private ScheduledExecutorService mScheduledExecutorService = null;
	private Runnable mRunnable = null;
	private int mCount = 0;

	public void init(Activity context, ViewGroup layout, int num) {
		this.mCurrentAV = 0;
		// Page indexes wrap back to 0 once they reach thirty times the item count, e.g. num=5
		// gives indexes 0..149.
		this.mMaxSize = num * 30;
		this.mCount = num;
	}


	public void startAutoPlayAV(Runnable runnable) {
		// Auto-play is skipped for zero or one item, since there is nothing to rotate.
		if (mCount > 1) {
			// The first Runnable is kept so onPageScrollStateChanged can restart auto-play after a
			// drag without the caller passing it again.
			if (mRunnable == null)
				mRunnable = runnable;
			if (mScheduledExecutorService == null && runnable != null) {
				mScheduledExecutorService = Executors
						.newSingleThreadScheduledExecutor();
				mScheduledExecutorService.scheduleWithFixedDelay(runnable, 5, 5, // 播放
																					// 5秒执行一次
						TimeUnit.SECONDS);
			}
		}
	}

	public void stopAutoPlayAV() {
		if (mScheduledExecutorService != null) {
			// The field is nulled so the next startAutoPlayAV builds a fresh executor; a shut-down
			// executor cannot be rescheduled.
			mScheduledExecutorService.shutdown();
			mScheduledExecutorService = null;
		}
	}

	public int getCurrentAV() {
		return mCurrentAV;
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentAV = position;
	}



	@Override
	public void onPageScrollStateChanged(int state) {
		switch (state) {
		case ViewPager.SCROLL_STATE_IDLE:
			startAutoPlayAV(mRunnable);
			break;
		case ViewPager.SCROLL_STATE_DRAGGING:
			stopAutoPlayAV();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	public int getNextAVPosition(){
		int nextAV = mCurrentAV + 1;
		int length = mCount;
		if(nextAV >= mMaxSize){
			nextAV = 0;
		}
		// With three or fewer items the index is taken modulo the count, e.g. 3 items and current
		// 2 gives 3 % 3 = 0.
		if( length <= 3 && length > 0){
			nextAV = nextAV % length;
		}
		return nextAV;
	}
}
