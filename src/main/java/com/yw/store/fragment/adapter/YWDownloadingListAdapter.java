/*
 * Shows downloads in progress as list rows and keeps each row's texts, control button and progress
 * bar in step with download events. getView fills a row from its data map and stores a ViewHolder
 * as the row tag. The updateView overloads later read that tag to patch a bound row. A click on
 * the row button goes through onListItemControlClick, which pauses or resumes the download through
 * YWService. Progress changes run as short animations on a Handler message loop, and a new target
 * waits for the remaining time of the running animation.
 */
package com.yw.store.fragment.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.yw.store.MainTabActivity;
import com.yw.store.R;
import com.yw.store.base.YWLogger;
import com.yw.store.fragment.BaseFragment;
import com.yw.store.service.YWService;
import com.yw.store.utils.BaseFun;
import com.yw.store.widget.DownloadButton;

import java.text.DecimalFormat;
import java.util.Map;

/**
 * Adapter for downloads in progress. A row is filled each time getView binds it. Later changes come
 * through the updateView overloads. One Scroller shared by all rows animates the progress bars.
 */
public class YWDownloadingListAdapter extends YWAppListAdapter {
	/**
	 * Bytes in one MiB (1048576). Sizes and speeds of at least this many bytes are shown in M,
	 * smaller ones in K or B.
	 */
	public static final int BASE = 1024 * 1024;
	protected static final int MSG_SET_DOWANLOAD_PROGRESS = 1;
	protected static final int MSG_START_SET_PROGRESS = 2;
	/**
	 * Created with the no-argument Handler constructor, so it runs messages on the Looper of the
	 * thread that builds the adapter.
	 */
	private Handler mProgressHandler;
	/**
	 * Every row animates through this one scroller, so while one row's bar is moving, a new target
	 * for any row is put off until it finishes.
	 */
	private Scroller mDownloadScroller;

	private float mDenstiy;

	/**
	 * MSG_START_SET_PROGRESS retries starting an animation, and MSG_SET_DOWANLOAD_PROGRESS draws
	 * one frame and reposts itself until the scroller stops.
	 */
	private void initHandler() {
		mProgressHandler = new Handler() {
			public void handleMessage(Message msg) {
				int what = msg.what;
				switch (what) {
				case MSG_START_SET_PROGRESS:
					// arg1 carries the target progress and obj the bar, as packed by
					// sendDownLoadAnimationDelay.
					int progress = msg.arg1;
					ProgressBar bar = (ProgressBar) msg.obj;
					// wait for the running animation to finish before starting the next one
					if (mDownloadScroller.isFinished()) {
						startDownloadAnimation(progress, bar);
					} else {
						sendDownLoadAnimationDelay(progress, bar);
					}
					break;
				case MSG_SET_DOWANLOAD_PROGRESS:
					// computeScrollOffset moves the scroller to the current time; without it
					// getCurrX would not change between frames.
					mDownloadScroller.computeScrollOffset();
					mDownloadScroller.getCurrX();
					ProgressBar bar1 = (ProgressBar) msg.obj;
					bar1.setProgress(mDownloadScroller.getCurrX());
					// When the run ends, Scroller sets currX to the final value in the same call
					// that marks it finished, so the last setProgress above lands exactly on the
					// target.
					if (!mDownloadScroller.isFinished()) {
						Message msg1 = Message.obtain(mProgressHandler,
								MSG_SET_DOWANLOAD_PROGRESS);
						msg1.obj = msg.obj;
						msg1.sendToTarget();
					}
					break;
				}
			}
		};
	}

	public YWDownloadingListAdapter(BaseFragment fragment, Context context) {
		super(fragment, context);
		mDenstiy = mContext.getResources().getDisplayMetrics().density;
		// The linear interpolator makes the bar move at a constant rate over the run.
		mDownloadScroller = new Scroller(context, new LinearInterpolator());
		initHandler();
	}

	/**
	 * State codes match dState in getView: 1 waiting, 2 paused, 3 downloading. Any other code only
	 * re-enables the button, and a view without a tag is left as is.
	 */
	public void updateView(View view, byte info) {
		Object obj = view.getTag();
		if (obj != null) {
			ViewHolder mHolder = (ViewHolder) obj;
			if (info == 2) {
				mHolder.mDowningState.setText(R.string.btn_pause_download);
				mHolder.mAppSpeed.setText("   (0B/S)");
				mHolder.mDownBtn.setRightText(R.string.btn_resume);
				mHolder.mDownBtn.setLeftResource(R.drawable.btn_countinue_icon);
			} else if (info == 1) {
				mHolder.mDownBtn.setRightText(R.string.btn_pause);
				mHolder.mDowningState.setText(R.string.btn_waiting_download);
				mHolder.mDownBtn.setLeftResource(R.drawable.btn_pause_icon);
			} else if (info == 3) {
				mHolder.mDowningState.setText(R.string.btn_downloading);
				mHolder.mDownBtn.setRightText(R.string.btn_pause);
				mHolder.mDownBtn.setLeftResource(R.drawable.btn_pause_icon);
			}
			// Re-enables the button that onListItemControlClick disables.
			mHolder.mDownBtn.setEnabled(true);
		}
	}

	public void updateView(View view, long speed, int progress, long dsize) {
		System.out.println("updateView:speed:" + speed + "progress:" + progress
				+ "dsize:" + dsize);
		DecimalFormat df = new DecimalFormat("0.00");
		if (view != null) {
			Object obj = view.getTag();
			if (obj != null) {
				ViewHolder mHolder = (ViewHolder) obj;
				// Example: 2500000 B/s gives 2500000/1048576 = 2, so the text is "(2.38M/S)". 5000
				// B/s gives 0 here but 4 at the KB check, so "(4.88KB/S)". 500 B/s gives
				// "(500.00B/S)".
				if ((speed / BASE) > 0) {
					mHolder.mAppSpeed.setText("(" + df.format(speed / 1048576d)
							+ "M/S)");
				} else {
					if ((speed / 1024) > 0) {
						mHolder.mAppSpeed.setText("("
								+ df.format(speed / 1024d) + "KB/S)");
					} else {
						mHolder.mAppSpeed
								.setText("(" + df.format(speed) + "B/S)");
					}
				}

				// Below 1 MiB the size is always in K, e.g. 500 bytes shows "0.49K/".
				if ((dsize / BASE) > 0) {
					mHolder.mDowningSize.setText(df.format(dsize / 1048576d)
							+ "M/");
				} else {
					mHolder.mDowningSize
							.setText(df.format(dsize / 1024d) + "K/");
				}
				System.out.println("updateView:progress:" + progress);
				// Starts now if the shared scroller is idle; otherwise the target is queued for
				// when it stops.
				if (mDownloadScroller.isFinished()) {
					startDownloadAnimation(progress, mHolder.mProgress);
				} else {
					sendDownLoadAnimationDelay(progress, mHolder.mProgress);
				}
			}
		}
	}

	/**
	 * Example: with duration 310 and 100 ms passed, the retry is posted 210 ms later. If another
	 * animation has started by then, the handler delays it again.
	 */
	private void sendDownLoadAnimationDelay(int progress, ProgressBar bar) {
		Message msg1 = Message.obtain(mProgressHandler, MSG_START_SET_PROGRESS);
		msg1.obj = bar;
		msg1.arg1 = progress;
		int delay = mDownloadScroller.getDuration()
				- mDownloadScroller.timePassed();
		mProgressHandler.sendMessageDelayed(msg1, delay);
	}

	/**
	 * Example: a bar at 40 with target 70 scrolls X from 40 by 30 over 310 ms. The message sent
	 * here starts the frame loop in the handler.
	 */
	private void startDownloadAnimation(int progress, ProgressBar bar) {
		Message msg = Message.obtain(mProgressHandler,
				MSG_SET_DOWANLOAD_PROGRESS);
		msg.obj = bar;
		int start = bar.getProgress();
		mDownloadScroller.startScroll(start, 0, (progress - start), 0, 310);
		msg.sendToTarget();
	}

	/**
	 * Formats the full app size with the same 1 MiB threshold, e.g. 3145728 bytes shows "3.00M".
	 */
	public void updateView(View view, long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		ViewHolder mHolder = (ViewHolder) view.getTag();
		if ((size / BASE) > 0) {
			mHolder.mAppSize.setText(df.format(size / 1048576d) + "M");
		} else {
			mHolder.mAppSize.setText(df.format(size / 1024d) + "K");
		}
	}

	/**
	 * Rows are filled on every call. A recycled convertView is reused with its holder. Any failure
	 * while parsing the row map is caught here, which leaves the remaining fields of the row
	 * unset.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		DecimalFormat df = new DecimalFormat("0.00");
		try {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater
						.inflate(R.layout.downloading_list_item, null);
				holder.mAppImage = (ImageView) convertView
						.findViewById(R.id.app_item_img);
				holder.mAppName = (TextView) convertView
						.findViewById(R.id.app_item_name);
				holder.mAppSize = (TextView) convertView
						.findViewById(R.id.pp_app_size);
				holder.mDowningSize = (TextView) convertView
						.findViewById(R.id.pp_d_size);
				holder.mAppSpeed = (TextView) convertView
						.findViewById(R.id.pp_app_speed);
				holder.mDowningState = (TextView) convertView
						.findViewById(R.id.pp_d_state);
				holder.mProgress = (ProgressBar) convertView
						.findViewById(R.id.pp_d_bar);
				holder.mDownBtn = (DownloadButton) convertView
						.findViewById(R.id.pp_d_control_btn);
				// The holder tag is what the updateView overloads read back to reach the row's
				// widgets.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The dIcon entry holds the icon as bytes, which BaseFun turns into a bitmap.
			Bitmap d = BaseFun.bytesToBitmap((byte[]) mDataList.get(position).get("dIcon"));
			holder.mAppImage.setImageBitmap(d);
			// A new listener is set on every bind, so a recycled row never keeps the previous one.
			holder.mDownBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onListItemControlClick(v);
				}
			});
			Map<String, Object> stringObjectMap = mDataList.get(position);
			holder.mAppName.setText((String) stringObjectMap.get("dName"));

			YWLogger.i("t", "app name:"+stringObjectMap.get("dName"));
			// Sizes, state, speed and progress are stored as strings in the map and parsed here.
			long dsize = Long.parseLong((String) stringObjectMap
					.get("dEdSize"));
			if ((dsize / BASE) > 0) {
				holder.mDowningSize.setText(df.format(dsize / 1048576d)
						+ "M/");
			} else {
				holder.mDowningSize
						.setText(df.format(dsize / 1024d) + "K/");
			}

			long size = Long.parseLong((String) mDataList.get(position)
					.get("dSize"));
			if ((size / BASE) > 0) {
				holder.mAppSize.setText(df.format(size / 1048576d) + "M");
			} else {
				holder.mAppSize.setText(df.format(size / 1024d) + "K");
			}

			// Same code mapping as updateView(View, byte): 1 waiting, 2 paused, 3 downloading.
			// Other codes keep whatever text the row had.
			int state = Integer.parseInt((String) stringObjectMap
					.get("dState"));
			if (state == 2) {
				holder.mDowningState.setText(R.string.btn_pause_download);
				holder.mDownBtn.setRightText(R.string.btn_resume);
				holder.mDownBtn
						.setLeftResource(R.drawable.btn_countinue_icon);
			} else if (state == 1) {
				holder.mDowningState.setText(R.string.btn_waiting_download);
				holder.mDownBtn.setRightText(R.string.btn_pause);
				holder.mDownBtn.setLeftResource(R.drawable.btn_pause_icon);
			} else if (state == 3) {
				holder.mDowningState.setText(R.string.btn_downloading);
				holder.mDownBtn.setRightText(R.string.btn_pause);
				holder.mDownBtn.setLeftResource(R.drawable.btn_pause_icon);
			}
			
			// Unlike updateView, there is no M/S case here, so 2500000 B/s shows "(2441.41KB/S)".
			long speed = Long.parseLong((String) stringObjectMap.get("dSpeed"));
			if ((speed / 1024) > 0) {
				holder.mAppSpeed.setText("(" + df.format(speed / 1024d)
						+ "KB/S)");
			} else {
				holder.mAppSpeed.setText("(" + df.format(speed) + "B/S)");
			}

			int progress = Integer.parseInt((String) stringObjectMap
					.get("dProgress"));
			// Set directly without animation, so a freshly bound row shows the stored progress at
			// once.
			holder.mProgress.setProgress(progress);
			
			((ViewGroup) convertView).getChildAt(0).setTag(stringObjectMap.get("dId"));
			holder.mDownBtn.setTag(stringObjectMap.get("dUrl"));
			holder.mAppName.setTag(stringObjectMap.get("dType"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * 列表项里按钮点击事件
	 * 
	 * @param view
	 */
	public void onListItemControlClick(View view) {
		// Decides pause or resume from the status text currently shown, not from the data map.
		view.requestFocus();
		view.setEnabled(false);

		// Climbs three parents, so the button must sit three levels below the row root in
		// downloading_list_item.
		ViewGroup mListItem = (ViewGroup) view.getParent().getParent()
				.getParent();
		TextView mStatus = (TextView) mListItem.findViewById(R.id.pp_d_state); // 下载状态
		TextView mNameTV = (TextView) mListItem
				.findViewById(R.id.app_item_name); // 应用名称
		DownloadButton mButton = (DownloadButton) mListItem
				.findViewById(R.id.pp_d_control_btn); // 继续-暂停

		// The id was put on the row's first child by getView from dId and must be a numeric
		// string.
		String id = (String) mListItem.getChildAt(0).getTag(); // 应用ID
		long appId = Long.parseLong(id);

		// If the row shows paused, it resumes with the URL from the button tag and the type from
		// the name tag. A waiting or downloading row is stopped instead.
		if (mStatus.getText().equals(
				mContext.getString(R.string.btn_pause_download))) {
			mButton.setRightText(R.string.btn_pause);
			mButton.setLeftResource(R.drawable.btn_pause_icon);
			((YWService) MainTabActivity.getService()).continueDownLoad(appId,
					(String) view.getTag(),
					Integer.parseInt((String) mNameTV.getTag()),
					mNameTV.getText().toString());
			mStatus.setText(R.string.btn_downloading);
		} else {
			mButton.setRightText(R.string.btn_resume);
			mButton.setLeftResource(R.drawable.btn_countinue_icon);
			((YWService) MainTabActivity.getService()).stopDownLoad(appId);
			mStatus.setText(R.string.btn_pause_download);
		}
		view.setEnabled(true);
		view.clearFocus();
	}

	/**
	 * Stored as each row's tag by getView and read back by the updateView overloads.
	 */
	private class ViewHolder {
		public ImageView mAppImage;
		public TextView mAppName;
		public TextView mDowningSize;
		public TextView mDowningState;
		public TextView mAppSize;
		public TextView mAppSpeed;
		public ProgressBar mProgress;
		public DownloadButton mDownBtn;
	}
}
