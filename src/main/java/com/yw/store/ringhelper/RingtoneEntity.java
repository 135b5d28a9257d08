/*
 * Holds one ringtone row's playback state and drives that row's widgets for each state: a
 * play/pause icon, a loading spinner view and a rotating background image. clickRingViewList finds
 * the widgets in a row view, applies updateUIState, then records the state. The spinner animation
 * is static and shared by all entities, while the background rotation belongs to each entity.
 */
package com.yw.store.ringhelper;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.yw.store.R;

/**
 * 铃声实体类
 */
public class RingtoneEntity {

	public static final int RING_DEFAULT = 0;
	/**
	 * 暂停状态
	 */
	public static final int RING_PAUSE = 1;
	/**
	 * 播放动画
	 */
	public static final int RING_PLAYING = 2;
	/**
	 * 加载动画
	 */
	public static final int RING_LOADING = 3;
	public static final int RING_PLAYING_COMPLETE = 4;

	public static final int RING_RESUME = 5;

	/**
	 * updateUIState sets this false in the completion and default cases; nothing in this class
	 * sets it true.
	 */
	public boolean isPlay = false;
	private int mCurrentState = RING_DEFAULT;
	/**
	 * Static, so it is loaded once from the first Context passed in and reused by every entity.
	 */
	private static Animation mAnimation;
	private static LinearInterpolator mLinearInterpolator;

	private RingtonRotateAnimation mBgAnimation;

	public int getCurrentState() {
		return mCurrentState;
	}

	public void updateUIState(int state, ImageView playView, View loadingView,
							  ImageView bgImageView, ImageView layerImageView, Context context) {
		// Both animations are created lazily on the first call, so later cases can use them
		// without null checks.
		if (mAnimation == null) {
			mAnimation = AnimationUtils.loadAnimation(context,
					R.anim.ringtone_loading);
			mLinearInterpolator = new LinearInterpolator();
			mAnimation.setInterpolator(mLinearInterpolator);
		}
		if (mBgAnimation == null) {
			mBgAnimation = new RingtonRotateAnimation(0f, 360f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			mBgAnimation.setInterpolator(new LinearInterpolator());
			mBgAnimation.setDuration(1000);
			// A repeat count of -1 (Animation.INFINITE) keeps the background turning one full
			// circle per second until it is cleared.
			mBgAnimation.setRepeatCount(-1);
		}

		switch (state) {
		case RING_PAUSE: // 暂停状态
			playView.setImageResource(R.drawable.ringtones_play);
			loadingView.clearAnimation();
			loadingView.setVisibility(View.INVISIBLE);
			if (mBgAnimation != null) {
				mBgAnimation.pause();
			}
			break;
		case RING_PLAYING: // 播放状态

			loadingView.clearAnimation();
			loadingView.setVisibility(View.INVISIBLE);
			// The rotation is attached to the background image and started immediately, which is
			// what makes the disc spin during playback.
			bgImageView.setAnimation(mBgAnimation);
			mBgAnimation.startNow();
			break;
		case RING_LOADING: // 加载状态
			// Loading stops the background rotation so the disc does not spin while only the
			// spinner shows progress.
			bgImageView.clearAnimation();
			playView.setImageResource(R.drawable.ringtones_pause);
			loadingView.setVisibility(View.VISIBLE);
			loadingView.clearAnimation();
			loadingView.setBackgroundResource(R.drawable.ringtones_loading);
			loadingView.startAnimation(mAnimation);

			break;
		case RING_PLAYING_COMPLETE: // 播放完成状态
			isPlay = false;
			loadingView.clearAnimation();
			loadingView.setVisibility(View.INVISIBLE);
			playView.setImageResource(R.drawable.ringtones_play);

			// Completion resets every widget to the idle look: play icon, hidden spinner and no
			// rotation.
			bgImageView.clearAnimation();
			playView.setImageResource(R.drawable.ringtones_play);
			break;
		case RING_RESUME://继续
			loadingView.clearAnimation();
			loadingView.setVisibility(View.INVISIBLE);
			playView.setImageResource(R.drawable.ringtones_pause);
			mBgAnimation.resume();
			break;
		default:
			// Any unlisted state, including RING_DEFAULT, is treated like completion.
			isPlay = false;
			loadingView.clearAnimation();
			loadingView.setVisibility(View.INVISIBLE);
			playView.setImageResource(R.drawable.ringtones_play);

			bgImageView.clearAnimation();
			playView.setImageResource(R.drawable.ringtones_play);
			break;
		}
	}

	public void clickRingViewList(View subView, int state, Context context) {
		ImageView playView = (ImageView) subView
				.findViewById(R.id.play_action_img);
		View loadingView = subView.findViewById(R.id.play_action_loading);
		ImageView bgImageView = (ImageView) subView
				.findViewById(R.id.play_action_bg);
		ImageView layerImageView = (ImageView) subView
				.findViewById(R.id.play_layer_img);
		updateUIState(state, playView, loadingView, bgImageView, layerImageView,
				context);
		// The state is stored only here, after the UI is updated. getCurrentState therefore
		// reflects calls through this method, not direct updateUIState calls.
		this.mCurrentState = state;
	}

}
