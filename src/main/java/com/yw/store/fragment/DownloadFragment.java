/*
 * Shows two lists and keeps them current: index 0 holds downloads in progress and index 1 holds
 * downloaded APK files. Loading starts a database query tagged 68 and a scan of downloaded APKs
 * tagged 69, and processMessage handles both codes; once both have arrived it sends code 4 to show
 * content or code 5 to show the error page. While the view exists, one receiver applies download
 * events to the downloading list and another reloads the downloaded list when a package is
 * installed. The total item count feeds the download indicator after a 500 ms delay.
 */
package com.yw.store.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yw.store.R;
import com.yw.store.YWApplication;
import com.yw.store.base.YWLogger;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.db.YWDMDBHelper;
import com.yw.store.fragment.adapter.YWDownloadedListAdapter;
import com.yw.store.fragment.adapter.YWDownloadingListAdapter;
import com.yw.store.frame.YWLinearLayoutListView;
import com.yw.store.service.YWDownloadUIUpdate;
import com.yw.store.service.manager.YWApkManager;
import com.yw.store.service.manager.YWFileManager;
import com.yw.store.widget.DownloadButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 多项目列表例子
 * 
 * 
 */
public class DownloadFragment extends MultipleListAppFragment {

	private static final String TAG = "DownloadFragment";
	/* constant */
	private static final int LIST_COUNT = 2;
	/**
	 * Created and registered in regDownloadReceiver and unregistered in onDestroyView.
	 */
	public BroadcastReceiver mDowaloadReceiver;
	// class
	private class InstallReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any package-added broadcast reloads the downloaded list.
			updateDownloadedList();
		}

	}

	/* variable */
	public volatile boolean mStop = true;
	/**
	 * Counts load results (68, 69, 72 or 73) received so far; when it reaches LIST_COUNT it is
	 * reset to 0.
	 */
	private int mConpleteItemCount = 0;
	private InstallReceiver mInstallReceiver;
	private boolean isResume = false;

	/**
	 * Set by a 68 or 69 result; if it is still false when the pair completes, an extra code 5 is
	 * sent.
	 */
	private boolean hasData = false;

	public DownloadFragment() {
		// Two lists, matching the two adapters in initRes and the two list views in initListViews.
		mContentCount = LIST_COUNT;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.download_manager_frame, null);
	}

	/**
	 * Inits the on created.
	 */
	@Override
	public void initOnCreate() {
		mInfo.Loaded = false; // need load data

		// The ACTION_3 handler later reads this tag back and sets its Loaded flag.
		mAppIsoScrollView.setTag(mInfo);
		// The download lists use neither bottom paging nor pull-to-refresh.
		mAppIsoScrollView.setIsBottomLoad(false);
		mAppIsoScrollView.setIsTopUpdate(false);
		// Both receivers are unregistered in onDestroyView, so registration here must come before
		// the view is destroyed.
		regDownloadReceiver();
		initInstallReceiver();
		// Turns the error view into an empty-state page: download logo plus the no-download-task
		// text.
		mErrorView.findViewById(R.id.error_no_records).setVisibility(
				View.VISIBLE);
		ImageView image = (ImageView) mErrorView
				.findViewById(R.id.error_no_recodes_logo);
		image.setImageDrawable(getResources().getDrawable(
				R.drawable.download_logo));
		TextView text = (TextView) mErrorView
				.findViewById(R.id.error_no_recodes_text);
		text.setText(R.string.no_download_task);

	}

	/**
	 * Inits the res.
	 */
	@Override
	public void initRes() {
		// Index 0 is the downloading adapter and index 1 the downloaded adapter; processMessage
		// and the receivers rely on this order.
		mAppAdapters[0] = new YWDownloadingListAdapter(this, getActivity());
		mAppAdapters[1] = new YWDownloadedListAdapter(this, getActivity());
		mResId = 23;
	}

	/**
	 * Process loading.
	 */
	public void processLoading() {

		// get downloading app
		YWViewInfo info = new YWViewInfo();
		info.dataList = new ArrayList<Map<String, Object>>();
		// Tag 68 here and 69 below match the processMessage cases that fill list 0 and list 1.
		info.tag = 68;

		YWDMDBHelper db = new YWDMDBHelper(getActivity());
		db.query(info, getHandler());

		// get downloaded apk
		YWViewInfo info2 = new YWViewInfo();
		info2.dataList = new ArrayList<Map<String, Object>>();
		info2.tag = 69;

		YWFileManager.getAllApkFromSDownedPath(getActivity()
				.getApplicationContext(), info2, getHandler());
	}

	/**
	 * Process message.
	 * 
	 * @param msg
	 *            the msg
	 */
	public void processMessage(Message msg) {
		YWLogger.i(TAG, "processMessage:" + msg.what);
		YWViewInfo info = (YWViewInfo) msg.obj;
		// Codes 68 and 69 are the two loads from processLoading; each replaces its list's data and
		// counts toward LIST_COUNT.
		switch (msg.what) {
		/* get downloaded apk complete */
		case 69: {
			List<Map<String, Object>> list = info.dataList;
			initDatalist((List<Map<String, Object>>) mAdaterDataLists[1], list);
			mConpleteItemCount++;
			hasData = true;
			break;
		}

		/* get downloading complete */
		case 68: {
			List<Map<String, Object>> list = info.dataList;
			initDatalist((List<Map<String, Object>>) mAdaterDataLists[0], list);
			mConpleteItemCount++;
			hasData = true;
			break;
		}

		/* download complete,get downloaded apk is complete nitofy listview */
		case 70: {
			// Reload from updateDownloadedList: it replaces list 1 and refreshes that list and the
			// indicator, but does not count toward LIST_COUNT.
			List<Map<String, Object>> list = info.dataList;
			initDatalist((List<Map<String, Object>>) mAdaterDataLists[1], list);

			// notify list
			onRefresh(1);
			updateSurfaceInfo();

			break;
		}

		/* notify downloading list that download complete */
		case 71: {
			List<Map<String, Object>> list = info.dataList;
			initDatalist((List<Map<String, Object>>) mAdaterDataLists[1], list);

			// notify list
			onRefresh(0);
			updateSurfaceInfo();

			break;
		}
		case 72: {
			// Codes 72 and 73 drop a list to null, yet still count, so the pair of loads can
			// complete.
			mConpleteItemCount++;
			mAdaterDataLists[1] = null;
			break;
		}
		case 73: {
			mConpleteItemCount++;
			mAdaterDataLists[0] = null;
			break;
		}
		}

		/* get doning two data */
		if (mConpleteItemCount == LIST_COUNT) {
			Message message = getHandler().obtainMessage();

			// Example: the query returns 3 tasks (68) and the scan returns 0 files (69); the count
			// reaches 2 and list 0 is not empty, so code 4 is sent. If 72 and 73 arrive instead,
			// both lists are null and code 5 is sent.
			if ((mAdaterDataLists[0] != null && ((List<Map<String, Object>>) mAdaterDataLists[0])
					.size() > 0)
					|| (mAdaterDataLists[1] != null && ((List<Map<String, Object>>) mAdaterDataLists[1])
							.size() > 0)) {
				message.what = 4;
				info.data = mAdaterDataLists;
				message.obj = info;
			} else {
				message.what = 5;
			}

			getHandler().sendMessage(message);

			/* reset number */
			mConpleteItemCount = 0;
			// When both results were 72 or 73, hasData is still false, so a second code 5 follows
			// the first.
			if (!hasData) {
				getHandler().sendEmptyMessage(5);
			}
			hasData = false;
		}
	}

	/**
	 * Total items across both lists; the delayed indicator update reads it when it runs.
	 */
	private int mCount = 0;

	/**
	 * Complete loading.
	 * 
	 * @param object
	 *            the object
	 */
	@Override
	protected void completeLoading(Object object) {
		YWViewInfo info = (YWViewInfo) object;
		// Refreshes the indicator before the base class hides the loading view.
		updateSurfaceInfo();
		for (int i = 0; i < mAppListViews.length; i++) {
			YWLogger.i(TAG, "mAppListViews child count: " + info.data);
		}
		super.completeLoading(object);
	}

	private void updateSurfaceInfo() {
		// Null lists count as zero. Example: 3 downloading plus 2 downloaded gives 5.
		int count = 0;
		for (int i = 0; i < mAdaterDataLists.length; i++) {
			if (mAdaterDataLists[i] != null) {
				count += ((List<Map<String, Object>>) mAdaterDataLists[i]).size();
			}
		}
		mCount = count;
		setIndicatorCount(mCount);
	}

	private void setIndicatorCount(int count) {
		// The Runnable reads mCount when it runs, 500 ms later, not the count argument, so any
		// change made in between is the value shown.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				YWDownloadUIUpdate.updateDN(getActivity(), mCount);

			}
		}, 500);
	}

	@Override
	public void onResume() {
		// Progress events are applied only while the fragment is resumed.
		mStop = false;
		if (!isResume) {
			isResume = true;
		}
		YWLogger.i(TAG, "onResume");

		super.onResume();
	}

	@Override
	public void onPause() {
		// While paused, ACTION_4 progress broadcasts return early and are ignored.
		mStop = true;
		YWLogger.i(TAG, "onPause" + mStop);
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so initOnCreate must have run first.
		getActivity().unregisterReceiver(mDowaloadReceiver);
		getActivity().unregisterReceiver(mInstallReceiver);
		super.onDestroyView();

	}

	/**
	 * download receiver register
	 */
	private void regDownloadReceiver() {

		mDowaloadReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				String action = intent.getAction();
				// ACTION_3 is a new download record, appended to the downloading list.
				if (action.equals("ACTION_3")) {

					// The first task after the empty state replaces the error page with the list.
					if (mErrorView.getVisibility() == View.VISIBLE) {
						mErrorView.setVisibility(View.GONE);
						mAppIsoScrollView.setVisibility(View.VISIBLE);
						mAppIsoScrollView.clearAnimation();
					}

					Bundle bundle = intent.getExtras();
					final long id = bundle.getLong("dId");
					final String url = bundle.getString("dUrl");
					final String name = bundle.getString("dName");
					final int type = bundle.getInt("dType");
					final int state = bundle.getInt("dState");
					final int progress = bundle
							.getInt("dProgress");
					final byte[] icon = bundle.getByteArray("dIcon");

					YWLogger.d("download DOWNLOAD_RECORD", "id:" + id + ",url:"
							+ url + ",name:" + name + ",type:" + type
							+ ",state:" + state + ", proggress:" + progress);

					// The new row stores every value as a string except the icon bytes. Size,
					// downloaded size and speed start at "0" until the state, size and progress
					// events update the row's view.
					getHandler().post(new Runnable() {

						@Override
						public void run() {
							YWLinearLayoutListView applistview = mAppListViews[0];
							((YWViewInfo) mAppIsoScrollView.getTag()).Loaded = true;
							YWDownloadingListAdapter adapter = (YWDownloadingListAdapter) applistview
									.getAdapter();
							List<Map<String, Object>> list = adapter
									.getDataList();
							HashMap<String, Object> map = new HashMap<String, Object>();

							map.put("dId", "" + id);
							map.put("dUrl", url);
							map.put("dName", name);
							map.put("dType", "" + type);
							map.put("dState", "" + state);
							map.put("dEdSize", "0");
							map.put("dSize", "0");
							map.put("dSpeed", "0");
							map.put("dProgress", "" + progress);
							map.put("dIcon", icon);
							list.add(map);
							applistview.addPageData();
						}

					});

					// Adds one for the new task instead of recounting both lists.
					updateDownloadingList();

				} else if (action.equals("ACTION_2")) {
					final long id = intent.getExtras().getLong(
							"dId");
					final byte state = intent.getExtras().getByte(
							"dState");
					YWLogger.d("download DOWNLOAD_STATE", "id:" + id + ",state:"
							+ state);
					getHandler().post(new Runnable() {

						@Override
						public void run() {
							YWLinearLayoutListView applistview = mAppListViews[0];
							YWDownloadingListAdapter adapter = (YWDownloadingListAdapter) applistview
									.getAdapter();
							// Events for a task that has no row yet are skipped.
							View view = applistview.getView(id);
							if (view != null) {
								adapter.updateView(view, state);
							}
						}
					});

				} else if (action.equals("ACTION_4")) {
					YWLogger.i(TAG, "progress stop:" + mStop);
					// Progress is ignored while paused; see onPause.
					if (mStop) {
						return;
					}
					final long id = intent.getExtras().getLong(
							"dId");
					final long speed = intent.getExtras().getLong(
							"dSpeed");
					final int progress = intent.getExtras().getInt(
							"dProgress");
					final long dsize = intent.getExtras().getLong(
							"dEdSize");
					YWLogger.i("download PPDOWNLOAD_PROGRESS", "id:" + id
							+ ",speed:" + speed + ",dsize:" + dsize
							+ ", proggress:" + progress);

					getHandler().post(new Runnable() {

						@Override
						public void run() {
							YWLinearLayoutListView applistview = mAppListViews[0];
							YWDownloadingListAdapter adapter = (YWDownloadingListAdapter) applistview
									.getAdapter();
							View view = applistview.getView(id);
							adapter.updateView(view, speed, progress, dsize);
						}
					});

				} else if (action.equals("ACTION_6")) {

					final long id = intent.getExtras().getLong(
							"dId");
					final long size = intent.getExtras().getLong(
							"dSize");
					YWLogger.d("download DOWNLOAD_SIZE", "id:" + id + ",dsize:"
							+ size);
					final YWLinearLayoutListView applistview = mAppListViews[0];

					getHandler().post(new Runnable() {

						@Override
						public void run() {
							YWDownloadingListAdapter adapter = (YWDownloadingListAdapter) applistview
									.getAdapter();
							View view = applistview.getView(id);
							if (view != null) {
								adapter.updateView(view, size);

							}
						}
					});
				} else if (action.equals("ACTION_5")) {
					final long id = intent.getExtras().getLong(
							"dId");
					YWLogger.d("download DOWNLOAD_COMPLETE", "id:" + id);
					final YWLinearLayoutListView applistview = mAppListViews[0];
					// The downloaded count is read when the broadcast arrives, before the row is
					// removed and before updateDownloadedList clears list 1.
					final int downedCount = mAppListViews[1].getChildCount();
					getHandler().post(new Runnable() {
						@Override
						public void run() {
							applistview.delView(id);
							// When no rows remain in either list, the empty-state page returns.
							if (applistview.getChildCount() == 0
									&& downedCount == 0) {
								mErrorView.setVisibility(View.VISIBLE);
								applistview.setVisibility(View.GONE);
							}
						}
					});
					// Rescans the downloaded APKs so the finished file shows up in list 1.
					updateDownloadedList();
				}

			}
		};
		IntentFilter itentfiter = new IntentFilter();
		itentfiter.addAction("ACTION_2");
		itentfiter.addAction("ACTION_3");
		itentfiter.addAction("ACTION_4");
		itentfiter.addAction("ACTION_6");
		itentfiter.addAction("ACTION_5");

		// On Android 13 and later the export flag can be passed; RECEIVER_NOT_EXPORTED limits this
		// receiver to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(mDowaloadReceiver, itentfiter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(mDowaloadReceiver, itentfiter);
		}

	}

	/**
	 * Inits the install receiver.
	 */
	private void initInstallReceiver() {
		mInstallReceiver = new InstallReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		// Package broadcasts carry a package: data URI, and without this scheme the filter would
		// match none of them.
		filter.addDataScheme("package");
		getActivity().registerReceiver(mInstallReceiver, filter);
	}

	/**
	 * Inits the list views.
	 */
	public void initListViews() {
		// Same 0/1 order as the adapters and data lists.
		mAppListViews[0] = (YWLinearLayoutListView) getView().findViewById(
				R.id.downloading_listview);
		mAppListViews[1] = (YWLinearLayoutListView) getView().findViewById(
				R.id.downloaded_listview);
	}

	private void updateDownloadedList() {

		// Clears the old rows, then reuses mInfo with tag 70 so the rescan is handled by the case
		// that refreshes list 1.
		mAppListViews[1].removeAllViews();
		mInfo.tag = 70;
		YWFileManager.getAllApkFromSDownedPath(getActivity()
				.getApplicationContext(), mInfo, getHandler());

	}

	private void updateDownloadingList() {
		// Raises the total by one for the task just added and schedules the indicator update.
		mCount++;
		setIndicatorCount(mCount);
	}

	/**
	 * 事件处理 安装，打开
	 */
	@Override
	public void onListItemDownloadClick(View view) {

		DownloadButton btn = (DownloadButton) view;
		String packageName = (String) ((View) (btn.getParent())).getTag();
		// The action depends on the button's label: the install label installs the APK at the path
		// in the button's tag, and the open label launches the package named in the parent view's
		// tag.
		if (btn.getRightText().equals("安装")) {
			// install
			String path = (String) btn.getTag();

			TextView tv = (TextView) ((View) view.getParent())
					.findViewById(R.id.app_d_name);

			YWApplication.APPLICATION.installApk(null, packageName,
					path, tv.getText().toString());
			// With root, the label switches to the installing text at once.
			if (YWApkManager.mHasRoot) {
				btn.setRightText("安装中");
			}

		} else if (btn.getRightText().equals("打开")) {

			// If openApp returns false, a toast names the app that failed to open.
			if (!YWApkManager.openApp(getActivity().getApplicationContext(),
					packageName)) {
				TextView tv = (TextView) ((View) view.getParent())
						.findViewById(R.id.app_d_name);
				Toast.makeText(getActivity().getApplicationContext(),
						"打开 " + tv.getText() + " 失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
