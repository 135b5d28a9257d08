/*
 * Shows the download manager list, filled from local downloaded and downloading records rather
 * than from the network. Two broadcast receivers are registered in initOnCreated and unregistered
 * in onDestroyView. One reloads the list when a package is installed; the other applies download
 * events by record id, adding rows, changing state, progress or size, or reloading. Handled events
 * post their adapter work to the fragment handler, and row count changes feed a delayed download
 * indicator update.
 */
package com.yw.store.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yw.store.R;
import com.yw.store.YWApplication;
import com.yw.store.base.YWLogger;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.fragment.adapter.YWDownloadListViewAdapter;
import com.yw.store.frame.YWRefreshListView;
import com.yw.store.service.YWDownloadUIUpdate;
import com.yw.store.service.http.YWHttpManager;
import com.yw.store.service.manager.YWApkManager;
import com.yw.store.utils.CommonFunctionUtils;
import com.yw.store.utils.DialogHelper;
import com.yw.store.widget.DownloadButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManagerDownloadFragment extends ListViewFragment {

	private final static String TAG = "ManagerDownloadFragment";

    /** 下载相关广播接收器 */
    public BroadcastReceiver mDowaloadReceiver;
    
    /**
     * Starts true and is read by the download receiver to drop progress updates until onResume
     * clears it.
     */
    public volatile boolean mStop = true;

	private InstallReceiver mInstallReceiver;
	private boolean isResume = false;
	
	public static ManagerDownloadFragment getInstance() {
	    ManagerDownloadFragment fragment = new ManagerDownloadFragment();
        return fragment;
	}

    private int mCount = 0;
    /**
     * Resets the counter to the adapter's row count; it is called after the first load so the
     * indicator matches what was loaded.
     */
    private void updateSurfaceInfo() {
        mCount = mAppAdapter.getCount();
        setIndicatorCount(mCount);
    }
    
    private void setIndicatorCount(final int count) {
        // The runnable reads mCount when it runs 500 ms later, not the count argument, so the
        // indicator shows the counter's value at that moment.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                YWDownloadUIUpdate.updateDN(getActivity(), mCount);
            }
        }, 500L);
    }

    @Override
    public void onResume() {
        mStop = false;
        if (!isResume) {
        	isResume = true;
        }
        YWLogger.i(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        mStop = true;
        YWLogger.i(TAG, "onPause" + mStop);
        super.onPause();
    }

    private View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //数据源改变后需要重新加载数据
        if (null != rootView && CommonFunctionUtils.isNetWorkAvailable(getActivity()) && 1 == mDownLoadState) {
            // Reloads only when a cached view is shown again, the network is available and
            // mDownLoadState is 1.
            refreshChangeDataSource();
        }

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ystore_listview_refresh_listview, null);
        }
        // The cached root may still be attached to its previous container, and a View can have
        // only one parent, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

	@Override
	protected void initRes() {
		mResId = 23;
		mAppAdapter = new YWDownloadListViewAdapter(this,getActivity(), mInfo);
	}

	@Override
	protected void initOnCreated() {
	    mAppListView.setUpRefreshable(false);
		mAppListView.setDownRefreshable(false);
		// Receivers are registered here and unregistered in onDestroyView, so these two calls must
		// stay paired with that method.
		regDownloadReceiver();
		initInstallReceiver();
		
		// Shows the empty-records view inside the network error layout; the casts below depend on
		// the layout's child order, with the text at child 0 and the image at child 1.
		View error = getView().findViewById(R.id.pp_network_error).findViewById(R.id.error_no_records);
		error.setVisibility(View.VISIBLE);
		ImageView statusImg = (ImageView)((ViewGroup)error).getChildAt(1);
		statusImg.setImageDrawable(getResources().getDrawable(R.drawable.download_logo));

		TextView textView = (TextView)((ViewGroup)error).getChildAt(0);
		textView.setText(R.string.no_download_task);
	}

	@Override
	protected void processMessage(Message msg) {
	}

	@Override
	protected void processLoading(YWViewInfo info) {
		if (!info.Loaded) {
			info.Loaded = true;
			info.pageno = 0;
			info.tag = 4;
			if (mAppListView != null) {
				mAppListView.firstLoadingStart();
			}
			mDownLoadState = 0;
		} 
		loadData();

	}
	
	private void loadData() {
		YWHttpManager.getInstance().getDownloadedAndDownloadingListFromLocal(getActivity(), mInfo, getHandler());
	}

	@Override
	protected void onFirstLoadingComplete(YWViewInfo object) {
		super.onFirstLoadingComplete(object);

		updateSurfaceInfo();
	}

	public void refreshReLoadingData() {
		refreshChangeDataSource();
	}
	
	@Override
	public void onDestroyView() {
	    // Context.unregisterReceiver throws if the receiver was never registered, so this relies
	    // on initOnCreated having run.
	    getActivity().unregisterReceiver(mDowaloadReceiver);
		getActivity().unregisterReceiver(mInstallReceiver);
		super.onDestroyView();
	}
	
	private void initInstallReceiver() {
		mInstallReceiver = new InstallReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.PACKAGE_ADDED");
		// Package broadcasts carry a package URI as their data, and a filter with no data scheme
		// does not match intents that have data, so this scheme is required.
		filter.addDataScheme("package");
		getActivity().registerReceiver(mInstallReceiver, filter);
	}
	
	private class InstallReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshReLoadingData();
		}
		
	}
	

    private void regDownloadReceiver() {
        mDowaloadReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("ACTION_3")) {

                    Bundle mapArray = intent.getExtras();

                    final long id = mapArray.getLong("dId");
                    final String url = mapArray.getString("dUrl");
                    final String name = mapArray.getString("dName");
                    final int type = mapArray.getInt("dType");

                    final int state = mapArray.getInt("dState");
                    final int progress = mapArray.getInt("dProgress");
                    final byte[] icon = mapArray.getByteArray("dIcon");

                    YWLogger.d("download DOWNLOAD_RECORD", "id:" + id + ",url:" + url + ",name:" + name + ",type:" + type + ",state:" + state + ", proggress:"
                            + progress);
                    
                    getHandler().post(new Runnable() {
						public void run() {
							YWDownloadListViewAdapter downloadAdapter = (YWDownloadListViewAdapter) mAppListView.getAdapter();
							
							List<Map<String, Object>> dataList = downloadAdapter.getDataList();
							HashMap<String, Object> item = new HashMap<String, Object>();
							// Numeric fields are stored as strings, and the sizes and speed start
							// at 0 until later size and progress events arrive.
							item.put("dId", "" + id);
							item.put("dUrl", url);
							item.put("dName", name);
							item.put("dType", "" + type);
							item.put("dState", "" + state);
							
							item.put("dEdSize", "0");
							item.put("dSize", "0");
							item.put("dSpeed", "0");
							item.put("dProgress", "" + progress);
							item.put("dIcon", icon);
							item.put("showType", 0);
							
							// Inserting at index 0 puts the newest download at the top of the
							// list.
							dataList.add(0, item);
							downloadAdapter.notifyDataSetChanged();
						}
					});
					// Runs at once, not inside the posted runnable, so the counter goes up by one
					// before the row is inserted; the indicator itself updates 500 ms later.
					updateDownloadingList();

                } else if (action.equals("ACTION_2")) {
                    final long id = intent.getExtras().getLong("dId");
                    final byte state = intent.getExtras().getByte("dState");
                    YWLogger.d("download DOWNLOAD_STATE", "id:" + id + ",state:" + state);
                    
                    getHandler().post(new Runnable() {
						public void run() {
							YWDownloadListViewAdapter downloadAdapter = (YWDownloadListViewAdapter) mAppListView.getAdapter();
							// getView looks up the row for this record id and may return null, in
							// which case the state change is skipped.
							View vi = ((YWRefreshListView)mAppListView).getView(id);
		                    if(vi != null) {
		                    	downloadAdapter.updateView(vi, state);
		                    }
						};
					});
                    
                } else if (action.equals("ACTION_4")) {
                    YWLogger.i(TAG, "progress stop:" + mStop);
                    // Progress events are dropped while mStop is true, that is, before the first
                    // onResume and after each onPause.
                    if (mStop) {
                        return;
                    }
                    final long id = intent.getExtras().getLong("dId");
                    final long speed = intent.getExtras().getLong("dSpeed");
                    final int progress = intent.getExtras().getInt("dProgress");
                    final long dsize = intent.getExtras().getLong("dEdSize");
                    YWLogger.i("download PPDOWNLOAD_PROGRESS", "id:" + id + ",speed:" + speed + ",dsize:" + dsize + ", proggress:" + progress);
                    
                    getHandler().post(new Runnable() {
						public void run() {
							YWDownloadListViewAdapter downloadAdapter = (YWDownloadListViewAdapter) mAppListView.getAdapter();
							View vi = ((YWRefreshListView)mAppListView).getView(id);
		                    downloadAdapter.updateView(vi, speed, progress, dsize);
						};
					});
                    
                } else if (action.equals("ACTION_6")) {
                    final long id = intent.getExtras().getLong("dId");
                    final long size = intent.getExtras().getLong("dSize");
                    YWLogger.d("download DOWNLOAD_SIZE", "id:" + id + ",dsize:" + size);
                    
                    getHandler().post(new Runnable() {
						public void run() {
							YWDownloadListViewAdapter downloadAdapter = (YWDownloadListViewAdapter) mAppListView.getAdapter();
							View vi = ((YWRefreshListView)mAppListView).getView(id);
		                    if(vi != null) {
		                    	downloadAdapter.updateView(vi, size);
		                    }
						};
					});
                    
                } else if(action.equals("ACTION_5")) {
                	// This event reloads the whole list from local records instead of changing one
                	// row.
                	refreshReLoadingData();
                }

            }
        };
        
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_2");
        filter.addAction("ACTION_3");
        filter.addAction("ACTION_4");
        filter.addAction("ACTION_6");
        // The receiver handles exactly these five actions; any action added in onReceive must also
        // be added here.
        filter.addAction("ACTION_5");
        getActivity().registerReceiver(mDowaloadReceiver, filter);
        
    }
	
    private void updateDownloadingList() {
        // Counts one newly added record; for example, 3 rows loaded and then one new record gives
        // an indicator of 4.
        mCount++;
        setIndicatorCount(mCount);
    }
    
    @Override
    public void onListItemDownloadClick(View downloadButton) {
    	DownloadButton dw = (DownloadButton)downloadButton;
    	// The package name is kept in the tag of the button's parent row, and the file path in the
    	// button's own tag.
    	String packageName = (String)((View)dw.getParent()).getTag();//pkg就放在父View中
    	// The action is chosen by the button text: the install label starts an install, the open
    	// label launches the app, and any other label does nothing.
    	if(dw.getRightText().equals(getString(R.string.btn_install))) {
    		String path = (String)dw.getTag();
    		TextView name = ((TextView)((View)downloadButton.getParent()).findViewById(R.id.app_d_name));
    		YWApplication.APPLICATION.installApk(null, packageName, path, name.getText().toString());
    		// The button switches to the installing label only when root access is available;
    		// otherwise it keeps the install label.
    		if(YWApkManager.mHasRoot) { //有root则替代安装
    			dw.setRightText(getString(R.string.btn_installing));
    		}
    	} else if(dw.getRightText().equals(getString(R.string.btn_open))) {
    		boolean isSuccess = YWApkManager.openApp(getActivity().getApplicationContext(), packageName);
    		// A failed launch shows a short toast that includes the app name from the row.
    		if(!isSuccess) {
    			TextView name = ((TextView)((View)downloadButton.getParent()).findViewById(R.id.app_d_name));
    			String showTips = String.format(getString(R.string.btn_open_failed), name.getText());
    			DialogHelper.showShortToast(getActivity(), showTips);
    		}
    	}
    }
}
