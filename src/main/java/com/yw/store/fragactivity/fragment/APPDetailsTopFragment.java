/*
 * Shows the top block of an app detail screen (name, download count, size, icon) and one download
 * button whose label and icon follow the state byte from YWApplication.getAppState. getInstance
 * supplies the detail data and an outside Button that mirrors the download button's text and
 * forwards its clicks to it. initRes builds the data map and scroller from that data, and
 * initOnCreated registers a broadcast receiver and wires the views. completeLoading then fills the
 * views and registers install and count callbacks. Clicks go through onControlClick, which either
 * dispatches on the button's state tag or, while isDownload is true, pauses or resumes the task
 * mTaskId through YWService.
 */
package com.yw.store.fragactivity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.yw.store.MainTabActivity;
import com.yw.store.R;
import com.yw.store.YWApplication;
import com.yw.store.base.YWLogger;
import com.yw.store.bean.YWBaseDTask;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.db.YWDMDBHelper;
import com.yw.store.db.YWSettingProperties;
import com.yw.store.fragment.CommonAppFragment;
import com.yw.store.fragment.adapter.YWAppListAdapter;
import com.yw.store.service.YWService;
import com.yw.store.service.http.YWHttpManager;
import com.yw.store.service.http.runnable.YWDetailDataInfo;
import com.yw.store.service.manager.YWApkManager;
import com.yw.store.utils.IOStreamUtils;
import com.yw.store.utils.StringUtils;
import com.yw.store.widget.DownloadButton;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class APPDetailsTopFragment extends CommonAppFragment implements AdapterView.OnItemClickListener {
	private static final String TAG = "APPDetailsTopFragment";

	private View mContentView;
	private Button mDetailsButton;
	protected DownloadButton mDetailsDownloadBtn;
	protected TextView mDownloadprompt;
	protected TextView mDetailsName, mDetailsDCount, mDetailsSize;

	/**
	 * Id of the download task this screen follows. It stays 0 until processMessage,
	 * onDownLoadClick or onUpdateClick sets it, and the receiver drops every broadcast whose dId
	 * differs.
	 */
	private long mTaskId = 0;
	protected int mAppId = 0;
	protected String mPackageName, mAppDurl = null;
	protected Toast mToast = null;

	protected Bitmap mBitmapIcon;
	protected ImageView mDetailsIcon;
	private Map<String, Object> mData;
	/**
	 * True means the prompt is shown and a click pauses or resumes instead of dispatching on
	 * state. It starts true, so an early changeVisible(true) changes nothing and the prompt keeps
	 * the visibility the layout gives it.
	 */
	private volatile boolean isDownload = true;
	private YWDetailDataInfo mDetailsData;
	protected static final int MSG_SET_DOWANLOAD_PROGRESS = 1;
	protected static final int MSG_START_SET_PROGRESS = 2;
	/**
	 * Drives the progress animation only as a linear timer between two progress values. It is
	 * created in initRes, so no progress message may be handled before initRes has run.
	 */
	private Scroller mDownloadScroller;
	private Handler mProgressHandler;

	/**
	 * True while the fragment is paused; the receiver skips progress broadcasts then.
	 */
	public volatile boolean mStop = true;
	public BroadcastReceiver mReceiver;

	/**
	 * Both the detail data and the outside button are dereferenced later without checks, so
	 * neither may be null.
	 */
	public static APPDetailsTopFragment getInstance(YWDetailDataInfo info, Button btn) {
		APPDetailsTopFragment mSelf = new APPDetailsTopFragment();
		mSelf.mDetailsData = info;
		mSelf.mDetailsButton=btn;
		return mSelf;
	}
	/**
	 * Handler() with no looper binds to the looper of the thread that constructs the fragment.
	 */
	public APPDetailsTopFragment() {
		initHandler();
	}
	private void initHandler() {
		mProgressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Each message advances the scroller, sets the bar to its current x and reposts
				// itself with the same bar until the scroller finishes. The bar therefore steps as
				// often as the queue drains during the 310 ms run.
				case MSG_SET_DOWANLOAD_PROGRESS:
					mDownloadScroller.computeScrollOffset();
					((ProgressBar) msg.obj).setProgress(mDownloadScroller.getCurrX());
					if (!mDownloadScroller.isFinished()) {
						Message m = Message.obtain(mProgressHandler, MSG_SET_DOWANLOAD_PROGRESS);
						m.obj = msg.obj;
						m.sendToTarget();
					}
					break;
				// If an earlier animation is still running, the request is retried once it should
				// have ended rather than cutting it off.
				case MSG_START_SET_PROGRESS:
					int arg1 = msg.arg1;
					ProgressBar pb = (ProgressBar) msg.obj;
					if (mDownloadScroller.isFinished()) {
						startDownloadAnimation(arg1,  pb);
					} else {
						sendDownLoadAnimationDelay(arg1, pb);
					}
					break;
				}
			}
		};
	}
	/**
	 * One Toast is reused, so a new hint replaces the text of one already showing instead of
	 * queuing another.
	 */
	public void showHint(String hint) {
		if (mToast == null) {
			mToast = Toast.makeText(getActivity().getApplicationContext(), hint, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(hint);
		}
		mToast.show();
	}
	/**
	 * The tag starts as Byte 0, which gives updateDownloadBtn something to compare. A real state
	 * of 0 matches it and leaves the layout's own labels in place.
	 */
	@Override
	public void initOnCreated() {
		regReceiver();

		mDetailsName = (TextView) mContentView.findViewById(R.id.details_app_name);
		mDetailsDCount = (TextView) mContentView.findViewById(R.id.details_app_download_times);
		mDetailsSize = (TextView) mContentView.findViewById(R.id.details_app_size);
		mDetailsIcon = (ImageView) mContentView.findViewById(R.id.details_app_img);
		mDownloadprompt = (TextView) mContentView.findViewById(R.id.details_download_prompt);
		mDetailsDownloadBtn = (DownloadButton) mContentView.findViewById(R.id.details_app_download_btn);
		mDetailsDownloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onControlClick(v);
			}
		});
		// Forwarding through performClick sends both buttons through the same onControlClick path.
		mDetailsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDetailsDownloadBtn.performClick();
			}
		});
		mDetailsDownloadBtn.setTag(Byte.valueOf((byte) 0));
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.app_details_top_frame, null);
		return mContentView;
	}
	@Override
	public void onResume() {
		mStop = false;
		super.onResume();
	}
	@Override
	public void onPause() {
		mStop = true;
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in initOnCreated; the activity must still be attached here.
		super.onDestroy();
		getActivity().unregisterReceiver(mReceiver);
	}

	private boolean mAnimEnd = true;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mAnimEnd) {
			mAnimEnd = false;
		}
	}

	/**
	 * Snapshots the detail data into the map that download tasks hold through a WeakReference.
	 * appId is stored as a String, and appState is computed once here and does not follow later
	 * state changes.
	 */
	private void initMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("appId", mDetailsData.appId+"");
		map.put("appName", mDetailsData.appName);
		map.put("appIUrl", mDetailsData.appIconUrl);
		map.put("appVersion", mDetailsData.appVersion);
		map.put("appDownTimes", mDetailsData.appDownloadCount);
		map.put("appDUrl", mDetailsData.appDUrl);
		map.put("appUpdateTime", mDetailsData.appUpdateTime);

		map.put("appSize", mDetailsData.appSize);
		map.put("appBundleId", mDetailsData.appBundleId);
		map.put("appState", YWApplication.getAppState(mDetailsData.appBundleId, mDetailsData.appDUrl));
		mData = map;
	}

	@Override
	public void initRes() {
		initMap();
		mAppId = mDetailsData.appId;
		mPackageName = mDetailsData.appBundleId;
		mAppDurl = mDetailsData.appDUrl;
		mDownloadScroller = new Scroller(getActivity(), new LinearInterpolator());
	}

	/**
	 * Message 63 must carry a map whose dId and dState values are numeric strings. parseLong or
	 * parseByte throws if a value is missing or not a number, and a null or empty map is ignored.
	 */
	@Override
	public void processMessage(Message msg) {
		switch (msg.what) {
		case 63:
			if(msg.obj==null)
				break;
			HashMap<String, Object> hs = (HashMap<String, Object>) msg.obj;
			if (hs != null && hs.size() > 0) {
				mTaskId = Long.parseLong((String) hs.get("dId"));
				changeVisible(true);
				updateBtnTrue(Byte.parseByte((String) hs.get("dState")));
			}
			break;
		}
	}

	@Override
	public void processLoading(YWViewInfo info) {
		Message msg = getHandler().obtainMessage();
		msg.what = 4;
		msg.obj = mDetailsData;
		getHandler().sendMessage(msg);

		YWDMDBHelper dbHelp = new YWDMDBHelper(getActivity());
		dbHelp.query(mAppDurl, getHandler());
	}

	@Override
	protected void completeLoading(Object object) {
		YWDetailDataInfo mData = mDetailsData;
		String appName = mData.appName;
		if (appName.length() > 0)
			mDetailsName.setText(appName);
		mDetailsDCount.setText(StringUtils.toDownloadCount(mData.appDownloadCount));
		mDetailsSize.setText(mData.appSize);
		mDetailsSize.setTag(mData.appDUrl);
		String iconUrl = mData.appIconUrl;
		YWHttpManager.getInstance().getImageLoader().loadDrawable(iconUrl, mDetailsIcon, mBitmapIcon, getHandler());

		mPackageName = mData.appBundleId;
		mAppDurl = mData.appDUrl;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				YWApplication.registerOnApkInstallListener(mOnApkInstallListener);
				MainTabActivity.registerDCountChangedCallBack(mCallBack);
			}
		}, 100);
		boolean taskExited = checkAppIsDownloading(mPackageName, mAppDurl);
		changeVisible(taskExited);
		updateDownloadBtn();
		super.completeLoading(object);
	}
	/**
	 * Any download-count change re-derives the button from the current app state.
	 */
	MainTabActivity.OnDCountChangedCallBack mCallBack = new MainTabActivity.OnDCountChangedCallBack() {
		@Override
		public void onDCountChanged(int state) {
			updateDownloadBtn();
		}
	};

	/**
	 * Skips when the button is missing or disabled; onControlClick disables it during a pause or
	 * resume call. It also skips when the tag already holds the current state. equals works
	 * because currentState is boxed to a Byte, so a tag of Byte 2 and state 2 are equal.
	 */
	protected void updateDownloadBtn() {
		DownloadButton btn = mDetailsDownloadBtn;
		if (btn == null || !btn.isEnabled()) {
			return;
		}
		byte currentState = YWApplication.getAppState(mPackageName, mAppDurl);
		Object tag = btn.getTag();
		if (tag instanceof Byte && tag.equals(currentState)) {
			return;
		}
		updateDownloadBtn(currentState);
	}
	/**
	 * The state is stored as the tag first so the next no-argument call can return early. State 4
	 * leaves the prompt text as it was. The outside button always ends up with the same right
	 * text.
	 */
	protected void updateDownloadBtn(byte currentState) {
		DownloadButton btn = mDetailsDownloadBtn;
		btn.setTag(Byte.valueOf(currentState));
		switch (currentState) {
		case 1:
			mDownloadprompt.setText(R.string.btn_downloading);
			btn.setRightText(R.string.btn_pause);
			btn.setLeftResource(R.drawable.btn_pause_icon);
			break;
		case 2:
			mDownloadprompt.setText(R.string.btn_pause_download);
			btn.setRightText(R.string.btn_resume);
			btn.setLeftResource(R.drawable.btn_countinue_icon);
			break;
		case 3:
			btn.setLeftResource(R.drawable.btn_install_icon);
			btn.setRightText(R.string.btn_install);
			mDownloadprompt.setText(R.string.btn_downloaded);
			break;
		case 4:
			btn.setLeftResource(R.drawable.btn_open_icon);
			btn.setRightText(R.string.btn_open);
			break;
		case 5:
			btn.setLeftResource(R.drawable.btn_update_icon);
			btn.setRightText(R.string.btn_update);
			mDownloadprompt.setText("");
			break;
			default:
				btn.setLeftResource(R.drawable.btn_download_icon);
				btn.setRightText(R.string.btn_download);
				mDownloadprompt.setText("");
				break;
		}
		mDetailsButton.setText(mDetailsDownloadBtn.getRightText());
	}
	/**
	 * Broadcast states map differently here: 1 and 3 both give the pause label. Neither the icon
	 * nor the tag changes, so updateDownloadBtn may still redraw later.
	 */
	public void updateView(byte state) {
		if (state == 2) {
			mDownloadprompt.setText("暂停下载");
			mDetailsDownloadBtn.setRightText("继续");
		} else if (state == 1) {
			mDetailsDownloadBtn.setRightText("暂停");
			mDownloadprompt.setText("等待下载");
		} else if (state == 3) {
			mDownloadprompt.setText("正在下载");
			mDetailsDownloadBtn.setRightText("暂停");
		}
		mDetailsButton.setText(mDetailsDownloadBtn.getRightText());
	}

	public void updateView(long speed, int progress, long dsize) {
		System.out.println("updateView:speed:" + speed + "progress:" + progress + "dsize:" + dsize);
	}
	
	/**
	 * The delay is the scroller's remaining time, e.g. duration 310 and 100 ms passed retries
	 * after 210 ms.
	 */
	private void sendDownLoadAnimationDelay(int progress, ProgressBar pb) {
		Message msg = Message.obtain(mProgressHandler, MSG_START_SET_PROGRESS);
		msg.obj = pb;
		msg.arg1 = progress;
		int idel = mDownloadScroller.getDuration() - mDownloadScroller.timePassed();
		mProgressHandler.sendMessageDelayed(msg, idel);
	}
	/**
	 * The scroll runs from the bar's current value by the difference to the target, e.g. bar at 20
	 * and target 50 gives startScroll(20, 0, 30, 0, 310), so currX climbs linearly from 20 to 50.
	 */
	private void startDownloadAnimation(int progress, ProgressBar pb) {
		Message msg = Message.obtain(mProgressHandler, MSG_SET_DOWANLOAD_PROGRESS);
		msg.obj = pb;
		int curProgress = pb.getProgress();

		mDownloadScroller.startScroll(curProgress, 0, progress - curProgress, 0,
				310);
		msg.sendToTarget();
	}
	/**
	 * Every broadcast must carry extras with dId, since getExtras() returns null when there are
	 * none. Work for ACTION_2 and ACTION_4 is posted to the fragment's handler.
	 */
	private void regReceiver() {
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				long id = intent.getExtras().getLong("dId");
				if (id != mTaskId) {
					return;
				}

				String action = intent.getAction();
				if (action.equals("ACTION_2")) {
					final byte state = intent.getExtras().getByte("dState");
					getHandler().post(new Runnable() {

						@Override
						public void run() {
							updateView(state);
						}
					});
				} else if (action.equals("ACTION_4")) {
					// Progress is applied only between onResume and onPause.
					if (!mStop) {
						final long id1 = intent.getExtras().getLong("dId");
						final long speed = intent.getExtras().getLong("dSpeed");
						final int progress = intent.getExtras().getInt("dProgress");
						final long dsize = intent.getExtras().getLong("dEdSize");
						YWLogger.i("manager PPDOWNLOAD_PROGRESS", "id:" + id1 + ",speed:" + speed + ",dsize:" + dsize
								+ ", proggress:" + progress);
						getHandler().post(new Runnable() {

							@Override
							public void run() {
								updateView(speed, progress, dsize);
							}
						});
					}
				} else if (action.equals("ACTION_5")) {
					changeVisible(false);
					updateDownloadBtn();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_2");
		filter.addAction("ACTION_3");
		filter.addAction("ACTION_4");
		filter.addAction("ACTION_6");
		filter.addAction("ACTION_5");
		getActivity().registerReceiver(mReceiver, filter);
	}
	
	/**
	 * The switch uses the tag read before updateAppDownloadContent refreshes the button, so one
	 * click acts on the old state. For install and open, the name is cut after its first '.', e.g.
	 * "3.Foo" becomes "Foo". A name without '.' gives indexOf -1, then substring(0), so the name
	 * is used whole.
	 */
	public void onControlClick(View v) {
		if (!isDownload) {
			Byte tag = (Byte) v.getTag();
			byte currentState = YWApplication.getAppState(mPackageName, mAppDurl);
			if (currentState != tag) {
				YWAppListAdapter.updateAppDownloadContent(((Byte) currentState), (DownloadButton) v);
			}
			switch ((byte) tag) {
			case 1:
				break;
			case 3: {
				File file = YWApkManager.getAppPathByDownloadUrl(mAppDurl);
				YWApplication application = (YWApplication) getActivity().getApplication();
				if (file != null && file.exists()) {
					registerOnApkInstallListener(v, mAppDurl, mPackageName);
					String appName = mDetailsName.getText().toString();
					application.installApk(null, mPackageName, file.getAbsolutePath(), appName.substring(appName
							.indexOf('.') + 1));
					if (YWApkManager.mHasRoot) {
						((DownloadButton) v).setRightText("安装中");
					}
				} else {
					Toast.makeText(getActivity().getApplicationContext(), "安装失败文件不存在", Toast.LENGTH_SHORT).show();
					updateDownloadBtn(Byte.valueOf(YWApplication.getAppState(mPackageName, mAppDurl)));
				}
			}
				break;
			case 4:
				boolean open = YWApkManager.openApp(getActivity().getApplicationContext(), mPackageName);
				if (!open) {
					String text = mDetailsName.getText().toString();
					String appName = text.substring(text.indexOf('.') + 1);
					Toast.makeText(getActivity().getApplicationContext(), "打开 " + appName + " 失败", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 5:
				registerOnApkInstallListener(v, mAppDurl, mPackageName);
				onUpdateClick();
				break;
			default:
				registerOnApkInstallListener(v, mAppDurl, mPackageName);
				onDownLoadClick();
				break;
			}
		} else {
			// Pause or resume is chosen by comparing the prompt text with the pause-download
			// string. The button is disabled around the service call, so updateDownloadBtn does
			// nothing until it is enabled again.
			v.requestFocus();
			v.setEnabled(false);
			if (mDownloadprompt.getText().equals(getString(R.string.btn_pause_download))) {
				mDetailsDownloadBtn.setRightText(R.string.btn_pause);
				mDetailsDownloadBtn.setLeftResource(R.drawable.btn_pause_icon);
				((YWService) MainTabActivity.getService()).continueDownLoad(mTaskId, mAppDurl,
						1, mDetailsName.getText().toString());
			} else {
				mDetailsDownloadBtn.setRightText(R.string.btn_resume);
				mDetailsDownloadBtn.setLeftResource(R.drawable.btn_countinue_icon);
				((YWService) MainTabActivity.getService()).stopDownLoad(mTaskId);
			}
			v.setEnabled(true);
			v.clearFocus();
		}
	}
	/**
	 * A "n.name" prefix is stripped as in onControlClick. task.id starts at 0 and is read back
	 * after downLoad; only a positive value shows the prompt and refreshes the button.
	 */
	public void onDownLoadClick() {
		ImageView ib = mDetailsIcon;
		TextView tv = mDetailsName;
		String name = tv.getText().toString();
		int index = name.indexOf(".");
		if (index > -1) {
			YWLogger.e(TAG, "why why taskName:" + name);
			name = name.substring(index + 1);
		}
		YWBaseDTask task = new YWBaseDTask();
		task.id = 0l;
		task.icon = ib.getDrawable();
		task.url = mAppDurl;
		YWLogger.i(TAG, "onclick app url:" + task.url);
		task.name = name;
		// The file name is the text between the last '/' and the last '.', so ".../x/game.apk"
		// gives "game". A last segment without a '.' is used whole.
		task.fileName = IOStreamUtils.parsePackname(task.url);
		task.size = 0l;
		task.dsize = 0l;
		task.type = 1;
		task.install = YWSettingProperties.getInstance(getActivity().getApplicationContext()).getAutoInstallState();
		task.dataString = tv.getTag();
		task.itemDownload = new WeakReference<DownloadButton>(mDetailsDownloadBtn);
		Map<String, Object> map = mData;
		YWLogger.i("base", "appdownload tag:" + map);
		if (map != null) {
			task.map = new WeakReference<Map<String, Object>>((map));
		}
		((YWService) MainTabActivity.getService()).downLoad(task);
		mTaskId = task.id;
		if (mTaskId > 0) {
			changeVisible(true);
			updateDownloadBtn();
		}
	}
	/**
	 * The prompt is shown before the task is queued. The URL comes from the size view's tag set in
	 * completeLoading, and mTaskId is taken even if it stays 0.
	 */
	public void onUpdateClick() {
		changeVisible(true);
		updateDownloadBtn();
		ImageView ib = mDetailsIcon;
		TextView tv = mDetailsName;
		TextView sv = mDetailsSize;
		String name = tv.getText().toString();
		int index = name.indexOf(".");
		if (index > -1) {
			name = name.substring(index + 1);
		}
		YWBaseDTask task = new YWBaseDTask();
		task.id = 0l;
		task.icon = ib.getDrawable();
		task.url = (String) sv.getTag();
		task.name = name;
		task.fileName = IOStreamUtils.parsePackname(task.url);
		task.size = 0l;
		task.dsize = 0l;
		task.type = 1;
		task.install = YWSettingProperties.getInstance(getActivity().getApplicationContext()).getAutoInstallState();
		task.dataString = tv.getTag();
		task.itemDownload = new WeakReference<DownloadButton>(mDetailsDownloadBtn);
		Map<String, Object> map = mData;
		if (map != null) {
			task.map = new WeakReference<Map<String, Object>>((map));
		}
		((YWService) MainTabActivity.getService()).downLoad(task);
		mTaskId = task.id;
	}
	/**
	 * Only a real change of the flag touches the prompt's visibility.
	 */
	private void changeVisible(boolean visible) {
		if (isDownload != visible) {
			isDownload = visible;
			if (isDownload) {
				mDownloadprompt.setVisibility(View.VISIBLE);
			} else {
				mDownloadprompt.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Once the matching package reports, the field is set to null. That does not affect the
	 * reference already passed to registerOnApkInstallListener.
	 */
	protected YWApplication.onApkInstallListener mOnApkInstallListener = new YWApplication.onApkInstallListener() {

		@Override
		public void onApkInstall(String packageName, boolean isSuccess) {
			if (mPackageName.equals(packageName)) {
				updateDownloadBtn();
				mOnApkInstallListener = null;
			}
		}

	};

	/**
	 * States 1 and 2 count as a task in progress, which decides whether the prompt shows after
	 * loading.
	 */
	private boolean checkAppIsDownloading(String packageName, String appDurl) {
		boolean result = false;
		byte appState = YWApplication.getAppState(packageName, appDurl);
		if (appState == 1 || appState == 2) {
			result = true;
		}
		return result;
	}
	/**
	 * Applies a state read from the download record. Unlike updateDownloadBtn, it does not set the
	 * tag, so the next no-argument update still compares against the older tag.
	 */
	private void updateBtnTrue(Byte state) {
		if (state == 2) {
			mDownloadprompt.setText(R.string.btn_pause_download);
			mDetailsDownloadBtn.setRightText(R.string.btn_resume);
			mDetailsDownloadBtn.setLeftResource(R.drawable.btn_countinue_icon);
		} else if (state == 1) {
			mDownloadprompt.setText(R.string.btn_waiting_download);
			mDetailsDownloadBtn.setLeftResource(R.drawable.btn_pause_icon);
			mDetailsDownloadBtn.setRightText(R.string.btn_pause);
		} else if (state == 3) {
			mDownloadprompt.setText(R.string.btn_downloading);
			mDetailsDownloadBtn.setRightText(R.string.btn_pause);
			mDetailsDownloadBtn.setLeftResource(R.drawable.btn_pause_icon);
		}
		mDetailsButton.setText(mDetailsDownloadBtn.getRightText());
	}
}
