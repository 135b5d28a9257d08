/*
 * Plays ring previews in a list and handles each row's download, set-as and delete actions for
 * subclasses. A play click goes through onRingListPlayClick, which compares the clicked row with
 * mPlayingView to start, pause or resume, or switch rows. The shared music player from
 * YWHttpManager then calls back onPrepared and onCompletion on this fragment. Each step records a
 * numeric state on mRingtoneEntity through clickRingViewList, and onClickEqualView reads that
 * state back to choose what to do. While a ring plays, mUpdatePalyedTimeRunnable reposts itself
 * every second so mHandler can refresh the played-time label of mPlayingView.
 */
package com.yw.store.dialogfragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yw.store.MainTabActivity;
import com.yw.store.R;
import com.yw.store.activity.ContactRingSettingActivity;
import com.yw.store.base.YWLogger;
import com.yw.store.bean.YWBaseDTask;
import com.yw.store.fragment.adapter.YWRingListAdapter;
import com.yw.store.ringhelper.RingtoneEntity;
import com.yw.store.service.YWService;
import com.yw.store.service.http.YWHttpManager;
import com.yw.store.service.manager.YWFileManager;
import com.yw.store.service.manager.YWRingManager;
import com.yw.store.service.manager.YWViewManager;
import com.yw.store.utils.BaseFun;
import com.yw.store.utils.SwitchActivity;
import com.yw.store.widget.DownloadButton;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * The lint suppression covers mHandler, an anonymous Handler subclass that holds a reference to
 * this fragment.
 */
@SuppressLint("HandlerLeak")
public abstract class RingListFragment extends ListDialogFragment implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
	private static final String TAG = "RingListFragment";
	private static final int UPDATE_PLAYED_TIME = 100;
	/**
	 * Row whose ring is preparing, playing or paused, or null when there is none; null sends the
	 * next play click down the first-play path.
	 */
	protected View mPlayingView;
	/**
	 * Holds the state last passed to clickRingViewList, which getCurrentState returns to
	 * onClickEqualView.
	 */
	protected RingtoneEntity mRingtoneEntity = new RingtoneEntity();
	private View mRootView = null;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The root is inflated once and reused each time the view is recreated; a reused root
		// still attached to its old parent must be detached first, because Android rejects adding
		// a view that already has a parent.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.extra_search_list, null);
		}
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}

		return mRootView;
	}

	public void onRingListPlayClick(View view) {
		// When the player reports it cannot play, the click is dropped and no row state changes.
		if (YWHttpManager.getInstance().getMusicPlayer().canPlay() == false) {
			return;
		}

		if (mPlayingView == null) {
			onClickNormalView(view);
		} else if (mPlayingView == view) {
			onClickEqualView(view);
		} else if (mPlayingView != view) {
			onClickUnEqualView(view);
		}
	}

	private void onClickNormalView(View view) {
		// The row stores the ring's path or URL under the name_tv id; state 3 is recorded before
		// play starts, and a click while in state 3 is ignored by onClickEqualView.
		String path = (String) view.getTag(R.id.name_tv);// name control is
															// name_tv
		mRingtoneEntity.clickRingViewList(view,
				3, view.getContext());
		mPlayingView = view;
		YWLogger.d("RingActivity", "onRingListPlayClick path:" + path);
		YWHttpManager.getInstance().getMusicPlayer().play(path, this, this);
	}

	private void onClickEqualView(View view) {
		// The cases follow the states set elsewhere: 1 is set on pause, so a click starts playback
		// again, records 5 and restarts the timer; 2 (set in onPrepared) and 5 both pause and
		// record 1.
		int currentState = mRingtoneEntity.getCurrentState();

		switch (currentState) {
		case 1:
			mRingtoneEntity.clickRingViewList(mPlayingView,
					5,
					mPlayingView.getContext());
			YWHttpManager.getInstance().getMusicPlayer().start();
			resumeUpdateTime();
			break;
		case 2:
			YWHttpManager.getInstance().getMusicPlayer().pause();
			mRingtoneEntity.clickRingViewList(mPlayingView,
					1,
					mPlayingView.getContext());
			pauseUpdateTime();
			break;
		case 5:
			mRingtoneEntity.clickRingViewList(mPlayingView,
					1,
					mPlayingView.getContext());
			YWHttpManager.getInstance().getMusicPlayer().pause();
			pauseUpdateTime();
			break;
		case 3:
			// still preparing: ignore the click
			break;
		}
	}

	private void onClickUnEqualView(final View view) {
		// Before switching, the old row gets state 0, its timer stops and mPlayingView is cleared,
		// so the delayed onClickNormalView starts the new row just as a first click would.
		YWHttpManager.getInstance().getMusicPlayer().stop();
		if (mPlayingView != null) {
			mRingtoneEntity.clickRingViewList(mPlayingView,
					0,
					mPlayingView.getContext());
			stopUpdateTime();
			mPlayingView = null;
		}

		final View v = view;
		getHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				onClickNormalView(v);
			}
		}, 10);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// State 2 is recorded once the player is ready, and the player is started even if no row
		// is tracked any more.
		if (mPlayingView != null) {
			mPlayingView.clearAnimation();
			YWViewManager.setTextToPlayingState(mPlayingView);
			mPlayingView.setEnabled(true);
			mRingtoneEntity.clickRingViewList(mPlayingView,
					2,
					mPlayingView.getContext());
			startUpdateTime();
		}
		YWHttpManager.getInstance().getMusicPlayer().start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// When a ring ends on its own, the row gets state 4 and mPlayingView is cleared, so the
		// next click on any row is treated as a first play.
		if (mPlayingView != null) {
			if (mPlayingView != null) {
				mPlayingView.clearAnimation();
				mRingtoneEntity.clickRingViewList(mPlayingView,
						4,
						mPlayingView.getContext());
				stopUpdateTime();
				mPlayingView = null;
			}
		}
	}

	public void onRingSetClick(View view) {
		// The item root is three levels above the clicked set button; the ring URL comes from the
		// download button's tag and the name from the row's label.
		View downloadView = ((View) view.getParent().getParent().getParent())
				.findViewById(R.id.ring_item_download_btn);
		TextView nameTextView = (TextView) ((View) view.getParent().getParent()
				.getParent()).findViewById(R.id.name_tv);
		String url = (String) downloadView.getTag();
		String name = nameTextView.getText().toString();
		switch (view.getId()) {
		// Each direct target passes exactly one true flag (phone, SMS or alarm) to setRing; the
		// contacts case instead opens ContactRingSettingActivity with the URL and name as extras.
		case R.id.ring_set_phone:
			YWRingManager.setRing(mAttachActivity, url, true, false, false);
			break;
		case R.id.ring_set_sms:
			YWRingManager.setRing(mAttachActivity, url, false, true, false);
			break;
		case R.id.ring_set_alarm_clock:
			YWRingManager.setRing(mAttachActivity, url, false, false, true);
			break;
		case R.id.ring_set_contacts:
			Intent intent = new Intent(mAttachActivity,
					ContactRingSettingActivity.class);
			intent.putExtra("ringUrl", url);
			intent.putExtra("ringName", name);
			SwitchActivity.startSecondLevelActivity(mAttachActivity, intent);
			break;
		}
	}

	public void onRingDownLoadClick(View view) {
		View parent = (View) view.getParent().getParent();
		final TextView tvName = (TextView) parent.findViewById(R.id.name_tv);
		// The tag under rl_play_area must hold a Byte with the state the row was bound with; it is
		// compared with the current state that YWFileManager reports for the ring name.
		byte state = (Byte) view.getTag(R.id.rl_play_area);
		byte stateLatest = (byte) YWFileManager.getRingState(tvName.getText()
				.toString());

		// When the two states differ, the click only resyncs the row: the tags point to the local
		// file path for state 1 and to the button's own tag otherwise, the button is redrawn, and
		// nothing is downloaded or toggled.
		if (state != stateLatest) {
			Object url;
			if (stateLatest == 1) {
				url = YWFileManager.getRingFilePathByName(tvName.getText()
						.toString());
			} else {
				url = view.getTag();
			}
			parent.findViewById(R.id.ring_item_download_btn).setTag(url);
			parent.setTag(R.id.name_tv, url);

			YWRingListAdapter.setRingDownloadBtn(stateLatest,
					(DownloadButton) (view));

			return;
		}
		switch (state) {
		case 0:
			downloadRing(view);
			break;
		case 1:
			// State 1 shows or hides this row's set panel after hideSetLayout has collapsed every
			// visible set panel among the list's children.
			hideSetLayout();
			View setView = parent.findViewById(R.id.ring_set_layout);
			View mainView = parent.findViewById(R.id.rl_play);
			if (setView.getVisibility() == View.VISIBLE) {
				mainView.setSelected(true);
				setView.setVisibility(View.GONE);
			} else {
				mainView.setSelected(false);
				setView.setVisibility(View.VISIBLE);
			}
			break;
		default:
			YWLogger.w("RingListFragment", "erro ring state:" + state);
		}
	}

	private void hideSetLayout() {
		// Only the child views currently attached to the list are visited.
		for (int i = 0, count = mAppListView.getChildCount(); i < count; i++) {
			View ringSet = mAppListView.getChildAt(i).findViewById(
					R.id.ring_set_layout);
			if (ringSet.getVisibility() == View.VISIBLE) {
				ringSet.setVisibility(View.GONE);
			}
		}
	}

	public void onRingDeleteClick(View view) {
		View parentView = (View) view.getParent().getParent();
		// The row's name_tv tag holds the local file path; a failure such as a null path is caught
		// and printed, and the row is removed from the list either way.
		String url = (String) parentView.getTag(R.id.name_tv);
		try {
			File file = new File(url);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAppListView.removeView(parentView);
	}

	protected void downloadRing(View view) {
		ViewGroup parent = (ViewGroup) view.getParent().getParent();
		// The row stores its ViewHolder under rl_play, and it must be present because its ringSize
		// tag is read below.
		YWRingListAdapter.ViewHolder vh = (YWRingListAdapter.ViewHolder) parent.getTag(R.id.rl_play);
		YWBaseDTask task = new YWBaseDTask();
		Drawable d = getResources().getDrawable(R.drawable.app_default_image);
		TextView tvName = (TextView) parent.findViewById(R.id.name_tv);
		DownloadButton llDownBtn = (DownloadButton) parent
				.findViewById(R.id.ring_item_download_btn);
		task.id = 0;
		task.icon = d;

		task.url = (String) llDownBtn.getTag();
		// Spaces are percent-encoded, so "a b.mp3" becomes "a%20b.mp3".
		task.url = task.url.replace(" ", "%20");
		task.name = tvName.getText().toString();
		String name = task.name;
		// The extension is cut only when the dot has at least one character before it: "Song.mp3"
		// gives "Song", while ".mp3" stays whole; the result then goes through filterString.
		int index = name.lastIndexOf('.');
		if (index > 0)
			name = name.substring(0, index); 
		task.fileName = BaseFun.filterString(name);
		task.size = 0;
		task.dsize = 0;
		task.type = 3;
		task.phoneRingSetting = false;
		task.msgRingSetting = false;
		task.support = true;
		// The button and the size map are held through weak references, so the queued task alone
		// does not keep them alive.
		task.itemDownload = new WeakReference<DownloadButton>(
				(DownloadButton) view);

		Object tag = vh.ringSize.getTag();
		if (tag != null) {
			Map map = (Map) tag;
			task.map = new WeakReference<>(map);
		}

		// The finished task is handed to the running YWService obtained from MainTabActivity.
		YWService service = (YWService) MainTabActivity.getService();
		service.downLoad(task);
	}

	private void startUpdateTime() {
		// Each timer method first clears both the pending runnable and any queued
		// UPDATE_PLAYED_TIME message, so at most one refresh loop runs.
		mHandler.removeCallbacks(mUpdatePalyedTimeRunnable);
		mHandler.removeMessages(UPDATE_PLAYED_TIME);
		mHandler.post(mUpdatePalyedTimeRunnable);
		if (mPlayingView != null) {
			TextView tv = (TextView) mPlayingView
					.findViewById(R.id.played_time_tv);
			tv.setVisibility(View.VISIBLE);
		}
	}

	private void pauseUpdateTime() {
		mHandler.removeCallbacks(mUpdatePalyedTimeRunnable);
		mHandler.removeMessages(UPDATE_PLAYED_TIME);
	}

	/**
	 * Works like startUpdateTime but leaves the label's visibility alone, because pauseUpdateTime
	 * does not hide it.
	 */
	private void resumeUpdateTime() {
		mHandler.removeCallbacks(mUpdatePalyedTimeRunnable);
		mHandler.removeMessages(UPDATE_PLAYED_TIME);
		mHandler.post(mUpdatePalyedTimeRunnable);
	}

	private void stopUpdateTime() {
		mHandler.removeCallbacks(mUpdatePalyedTimeRunnable);
		mHandler.removeMessages(UPDATE_PLAYED_TIME);
		if (mPlayingView != null) {
			TextView tv = (TextView) mPlayingView
					.findViewById(R.id.played_time_tv);
			tv.setVisibility(View.GONE);
		}
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_PLAYED_TIME:
				if (mPlayingView != null) {
					// The position is in milliseconds and is cut to whole seconds, so 65400 ms
					// gives 65; the span colors every character except the trailing slash.
					int seconds = YWHttpManager.getInstance()
							.getMusicPlayer().getCurrentPosition()
							/ 1000;
					String playedTimeStr = YWRingListAdapter.getRingTime(""
							+ seconds)
							+ "/";
					SpannableString ss = new SpannableString(playedTimeStr);

					ForegroundColorSpan span = new ForegroundColorSpan(
							getResources().getColor(R.color.cust_yellow));
					ss.setSpan(span, 0, playedTimeStr.length() - 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					TextView tv = (TextView) mPlayingView
							.findViewById(R.id.played_time_tv);
					tv.setText(ss);
				}
				break;
			}
		}
	};

	public Runnable mUpdatePalyedTimeRunnable = new Runnable() {

		@Override
		public void run() {
			// Sends one refresh message and reposts itself after 1000 ms, looping until a timer
			// method removes it.
			mHandler.sendEmptyMessage(UPDATE_PLAYED_TIME);
			mHandler.postDelayed(mUpdatePalyedTimeRunnable, 1000);
		}
	};

	@Override
	public void onDestroyView() {
		// Playback stops and the row is reset with state 4 before the view hierarchy is torn down.
		YWHttpManager.getInstance().getMusicPlayer().stop();
		if (mPlayingView != null) {
			mPlayingView.clearAnimation();
			stopUpdateTime();
			mRingtoneEntity.clickRingViewList(mPlayingView,
					4,
					mPlayingView.getContext());
			mPlayingView = null;
		}
		super.onDestroyView();
	};

}
