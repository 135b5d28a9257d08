/*
 * Shows the top part of an app details dialog: name, download count, size, icon, and one download
 * button whose look and click action follow the app's state. initRes reads the detail data from
 * the fragment arguments. processLoading passes it to the base handler and queries the download
 * database. completeLoading binds the views and sets the button. A receiver registered in
 * initOnCreated and removed in onDestroy takes download broadcasts whose dId equals mTaskId. The
 * isDownload flag, set only through changeVisible, decides whether a click pauses or resumes the
 * running task, or acts on the app state (download, install, open, update).
 */
package com.yw.store.dialogfragment;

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

public class DetailsDialogTopFragment extends CommonAppFragment implements android.widget.AdapterView.OnItemClickListener
{
    private static final String TAG = "APPDetailsTopFragment";
   
    private View mContentView;
    protected TextView mDetailsName;
    protected TextView mDetailsDCount;
    protected TextView mDetailsSize;

    protected ImageView mDetailsIcon;
    protected TextView mDownloadprompt;
    protected DownloadButton mDetailsDownloadBtn;

    /**
     * Passed to the image loader together with mDetailsIcon in completeLoading.
     */
    protected Bitmap mBitmapIcon;

    private YWDetailDataInfo mDetailsData;
    /**
     * Drives the progress-bar animation by stepping mDownloadScroller one message at a time.
     */
    private Handler mProgressHandler;
    /**
     * Built in initRes with a LinearInterpolator, so the progress animation moves at a constant
     * rate between its start and end values.
     */
    private Scroller mDownloadScroller;

    /**
     * Registered in initOnCreated through regReceiver and unregistered in onDestroy, so onDestroy
     * needs initOnCreated to have run.
     */
    public BroadcastReceiver mReceiver;

    /**
     * Id of the download task this fragment follows. It stays 0 until processMessage,
     * onDownLoadClick or onUpdateClick sets it; the receiver drops every broadcast whose dId
     * differs from it.
     */
    private long mTaskId = 0;
   
    protected int mAppId = 0;
    protected String mAppDurl = null;
    protected String mPackageName;

    protected Toast mToast = null;
   
    /**
     * Snapshot of the detail data built by initMap. Download tasks get only a WeakReference to it,
     * so this field is what keeps the map reachable while the fragment lives.
     */
    private Map<String, Object> mData;

    protected static final int MSG_SET_DOWANLOAD_PROGRESS = 1;
    protected static final int MSG_START_SET_PROGRESS = 2;

    /**
     * 下载任务进行中时为 true，此时按钮用于暂停/继续下载.
     */
    private volatile boolean isDownload = true;

    /**
     * True before onResume and after onPause; while true the receiver ignores ACTION_4 progress
     * broadcasts.
     */
    public volatile boolean mStop = true;
    /**
     * Cleared by onItemClick; no code in this class sets it back to true.
     */
    private boolean mAnimEnd = true;
   
    /**
     * initRes, completeLoading and initMap all dereference mDetailsData, so instances must be
     * created through this method. The data goes in the arguments, which a recreated fragment
     * keeps.
     */
    public static DetailsDialogTopFragment getInstance(YWDetailDataInfo info)
    {
        DetailsDialogTopFragment f = new DetailsDialogTopFragment();
        Bundle args = new Bundle();
        args.putSerializable("detailsData", info);
        f.setArguments(args);
        return f;
    }
   
    /**
     * The Handler created here binds to the Looper of the constructing thread, so the fragment
     * must be constructed on a thread that has one, normally the main thread.
     */
    public DetailsDialogTopFragment()
    {
        initHandler();
    }

    private void initHandler()
    {
        mProgressHandler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    switch (msg.what)
                    {
                        // Each message advances the scroller by the time elapsed, copies its
                        // current x onto the ProgressBar in msg.obj, and reposts itself until the
                        // scroll finishes. For example, a scroll from 20 to 50 over 310 ms shows
                        // about 35 after 155 ms.
                        case MSG_SET_DOWANLOAD_PROGRESS:

                            // 计算滚动时间
                            mDownloadScroller.computeScrollOffset();

                            // 获取当前进度
                            int dst = mDownloadScroller.getCurrX();

                            ProgressBar downloadProgress = (ProgressBar) msg.obj;
                            downloadProgress.setProgress(mDownloadScroller.getCurrX());

                            if (!mDownloadScroller.isFinished())
                            {
                                // 滚动时间未完成
                                Message msgNew = Message.obtain(mProgressHandler,
                                        MSG_SET_DOWANLOAD_PROGRESS);
                                msgNew.obj = msg.obj;
                                msgNew.sendToTarget();
                            }

                            break;
                        // Asks for an animation to msg.arg1. If no scroll is running it starts one
                        // now; otherwise it waits out the remaining time of the current scroll and
                        // retries, so one animation never cuts into another.
                        case MSG_START_SET_PROGRESS:

                            // 传入的进度
                            int progress = msg.arg1;
                            ProgressBar downloadProgressbar = (ProgressBar) msg.obj;
                            if (mDownloadScroller.isFinished())
                            {
                                // 滚动时间已经完成了
                                startDownloadAnimation(progress, downloadProgressbar);
                            }
                            else
                            {
                                // 滚动时间未完成
                                sendDownLoadAnimationDelay(progress, downloadProgressbar);
                            }
                            break;
                    }
                }
            };

    }
   
    /**
     * Reuses one Toast, so a second hint replaces the text of the first instead of queueing
     * another toast.
     */
    public void showHint(String msg)
    {
        if (mToast == null)
        {
            mToast = Toast.makeText(getActivity().getApplicationContext(), msg,Toast.LENGTH_SHORT);
        }
        else
        {
            mToast.setText(msg);
        }
        mToast.show();
    }

    @Override
    public void initOnCreated()
    {
        // The receiver is registered before the views are looked up; its handlers touch
        // mDownloadprompt and mDetailsDownloadBtn.
        regReceiver();
        /* 获取展示内容的控件对象 */
        mDetailsName = (TextView) mContentView.findViewById(R.id.details_app_name);
        mDetailsDCount = (TextView) mContentView.findViewById(R.id.details_app_download_times);
        mDetailsSize = (TextView) mContentView.findViewById(R.id.details_app_size);
        mDetailsIcon = (ImageView) mContentView.findViewById(R.id.details_app_img);
        mDownloadprompt = (TextView) mContentView.findViewById(R.id.details_download_prompt);

        mDetailsDownloadBtn = (DownloadButton) mContentView.findViewById(R.id.details_app_download_btn);
        mDetailsDownloadBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onControlClick(v);

            }
        });
        // Tag 0 is the starting app state. updateDownloadBtn compares the tag with the current
        // state and skips redrawing when they match, so a state of 0 keeps the layout's own look.
        mDetailsDownloadBtn.setTag(Byte.valueOf((byte) 0));
       
    }
   
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // Inflated with no parent, so the root's layout params from the XML are not applied.
        mContentView = inflater.inflate(R.layout.app_details_top_frame, null);
       
        return mContentView;
    }
   
    @Override
    public void onResume()
    {
        mStop = false;
        super.onResume();
    }
   
    @Override
    public void onPause()
    {
        mStop = true;
        super.onPause();
    }
   
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        getActivity().unregisterReceiver(mReceiver);
    }
   

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (mAnimEnd)
        {
            mAnimEnd = false;
        }
    }
   
    /*
     * =================================Data
     * Binding==================================
     */
    private void initMap()
    {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("appId", "" + mDetailsData.appId);
        map.put("appName", mDetailsData.appName);
        map.put("appIUrl", mDetailsData.appIconUrl);
        map.put("appVersion", mDetailsData.appVersion);
        map.put("appDownTimes", mDetailsData.appDownloadCount);
        map.put("appDUrl", mDetailsData.appDUrl);
        map.put("appUpdateTime", mDetailsData.appUpdateTime);
        map.put("appSize", mDetailsData.appSize);
        map.put("appBundleId", mDetailsData.appBundleId);

        // The same state code that updateDownloadBtn(byte) turns into a button look.
        byte btnStatus = YWApplication.getAppState(
                mDetailsData.appBundleId, mDetailsData.appDUrl);
        
        map.put("appState", btnStatus);

        mData = map;
       
    }
   
    @Override
    public void initRes()
    {
        // mDetailsData must be set before initMap, which reads it. A fragment made without
        // getInstance has no "detailsData" argument.
        mDetailsData = (YWDetailDataInfo) getArguments().getSerializable("detailsData");
        initMap();
        mAppId = mDetailsData.appId;
        mPackageName = mDetailsData.appBundleId;
        mAppDurl = mDetailsData.appDUrl;
           
        // Needs an attached activity; it is only used by the progress handler.
        mDownloadScroller = new Scroller(getActivity(), new LinearInterpolator());
    }
   
    @Override
    public void processMessage(Message msg)
    {
        switch (msg.what)
        {
        // Expects a HashMap with string values under "dProgress", "dId" and "dState". It adopts
        // dId as the task to follow, shows the prompt, and draws the button for the task state.
        case 63:
            
            if (msg.obj == null)
                return;
            HashMap<String, String> map = (HashMap<String, String>) msg.obj;
            
            if (map == null || map.size() <= 0)
            {
                return;
            }
            else
            {
                // The result is discarded, but a non-numeric "dProgress" throws
                // NumberFormatException before mTaskId is changed.
                Integer.parseInt(map.get("dProgress"));
               
                mTaskId = Long.parseLong(map.get("dId"));
               
                changeVisible(true);

                // dState here is a download-task code (1 waiting, 2 paused, 3 downloading),
                // interpreted by updateBtnTrue.
                byte mdState = Byte.parseByte(map.get("dState"));
                updateBtnTrue(mdState);
            }    
            break;
        }
    }
   
    @Override
    public void processLoading(YWViewInfo viewInfo)
    {
        // Sends the detail data as a what-4 message to the base handler, then starts a database
        // query for this download URL with the same handler.
        Message msg = getHandler().obtainMessage();
        msg.what = 4;

        msg.obj=mDetailsData;
       
        getHandler().sendMessage(msg);
       
        YWDMDBHelper mDMDB = new YWDMDBHelper(getActivity());
        mDMDB.query(mAppDurl, getHandler());

    }
   
   
    @Override
    protected void completeLoading(Object data)
    {
        // Uses the data read in initRes; the data argument only goes on to super.completeLoading.
        YWDetailDataInfo detailsInfo = mDetailsData;
       
        // APP Name
        String appName = detailsInfo.appName;
        // An empty name leaves the layout's text in place. A null name throws here.
        if (appName.length() > 0)
        {
            mDetailsName.setText(appName);
        }
        // DownladsNumber
        mDetailsDCount.setText(StringUtils.toDownloadCount(detailsInfo.appDownloadCount));
        // Size
        mDetailsSize.setText(detailsInfo.appSize);
        // onUpdateClick reads the download URL back from this tag, so it only works after
        // completeLoading.
        mDetailsSize.setTag(detailsInfo.appDUrl);
        //APK IMG
        String appIconApi = detailsInfo.appIconUrl;
        YWHttpManager.getInstance().getImageLoader().loadDrawable(appIconApi, mDetailsIcon, mBitmapIcon, getHandler());
        mPackageName = detailsInfo.appBundleId;
        mAppDurl = detailsInfo.appDUrl;
        
        // Registration of the install listener and the download-count callback is deferred by 100
        // ms on the base handler rather than done inline.
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // 注册APP安装监听器
                YWApplication.registerOnApkInstallListener(mOnApkInstallListener);
                MainTabActivity.registerDCountChangedCallBack(mCallBack);

            }
        }, 100);
        
        // 检查是否正在下载
        boolean isDownloading = checkAppIsDownloading(mPackageName,
                mAppDurl);
        changeVisible(isDownloading);
       
        updateDownloadBtn();
        
        super.completeLoading(data);
    }
   
    /**
     * Each change in the download count rechecks the app state and redraws the button if it
     * changed.
     */
    MainTabActivity.OnDCountChangedCallBack mCallBack = new MainTabActivity.OnDCountChangedCallBack()
    {
        @Override
        public void onDCountChanged(int count)
        {
            updateDownloadBtn();
        }
        
    };

    /**
     * 更新下载按钮状态.
     */
    protected void updateDownloadBtn()
    {
        // A disabled button is not redrawn. onControlClick disables it while it pauses or resumes
        // a task.
        if (mDetailsDownloadBtn != null && mDetailsDownloadBtn.isEnabled())
        {
            byte curState = YWApplication.getAppState(mPackageName,
                    mAppDurl);
            Object tag = mDetailsDownloadBtn.getTag();
            if (tag instanceof Byte)
            {
                Byte btag = (Byte) tag;
                // curState is boxed to a Byte, so equals compares values. If the tag already holds
                // this state, nothing is redrawn.
                if (btag.equals(curState))
                {
                    return;
                }
            }
            updateDownloadBtn(curState);
        }
    }
    
    protected YWApplication.onApkInstallListener mOnApkInstallListener = new YWApplication.onApkInstallListener()
    {
        @Override
        public void onApkInstall(String packageName, boolean succ)
        {
            // Only an install of this fragment's package counts. After the first match the field
            // is set to null, so later reads of the field get null.
            if (mPackageName.equals(packageName))
            {
                updateDownloadBtn();
                mOnApkInstallListener = null;
            }
        }
    };
    
    /**
     * Stores the state in the tag first, so the next updateDownloadBtn() call can detect "no
     * change". The app-state codes are: 1 downloading (pause), 2 paused (resume), 3 downloaded
     * (install), 4 installed (open), 5 update available. Any other value shows the download look.
     */
    protected void updateDownloadBtn(byte curState)
    {
        DownloadButton btnDownload = mDetailsDownloadBtn;
        btnDownload.setTag(Byte.valueOf(curState));
        switch(curState)
        {
        default:
            btnDownload.setLeftResource(R.drawable.btn_download_icon);
            btnDownload.setRightText(R.string.btn_download);
            mDownloadprompt.setText("");
            break;

        case 1:
            btnDownload.setRightText(R.string.btn_pause);
            mDownloadprompt.setText(R.string.btn_downloading);
            btnDownload.setLeftResource(R.drawable.btn_pause_icon);
            break;

        case 2:
            mDownloadprompt.setText(R.string.btn_pause_download);
            btnDownload.setRightText(R.string.btn_resume);
            btnDownload.setLeftResource(R.drawable.btn_countinue_icon);
            break;

        case 3:
            btnDownload.setLeftResource(R.drawable.btn_install_icon);
            btnDownload.setRightText(R.string.btn_install);
            mDownloadprompt.setText(R.string.btn_downloaded);
            break;

        // Unlike the other cases, the prompt text is left as it was.
        case 4:
            btnDownload.setLeftResource(R.drawable.btn_open_icon);
            btnDownload.setRightText(R.string.btn_open);
            break;
        
        case 5:
            btnDownload.setLeftResource(R.drawable.btn_update_icon);
            btnDownload.setRightText(R.string.btn_update);
            mDownloadprompt.setText("");
            break;     
       }
    }
    
    /**
     * 根据下载状态更新界面信息
     * 
     * @param state
     */
    public void updateView(byte state)
    {
        // The codes here are download-task states from the ACTION_2 broadcast. They differ from
        // the app-state codes in updateDownloadBtn(byte), where 3 means downloaded rather than
        // downloading.
        if (state == 2)
        {
            mDownloadprompt.setText("暂停下载");
            mDetailsDownloadBtn.setRightText("继续");
        }
        else if (state == 1)
        {
            mDetailsDownloadBtn.setRightText("暂停");
            mDownloadprompt.setText("等待下载");
        }
        else if (state == 3)
        {
            mDownloadprompt.setText("正在下载");
            mDetailsDownloadBtn.setRightText("暂停");
        }
    }

    /**
     * 更新界面信息
     * 
     * @param speed
     * @param progress
     * @param dsize
     */
    public void updateView(long speed, int progress, long dsize)
    {
        System.out.println("updateView:speed:" + speed + "progress:" + progress + "dsize:" + dsize);
    }

    private void sendDownLoadAnimationDelay(int progress, ProgressBar downloadProgress)
    {

        // 滚动时间还未完成,发送一个延时Message
        Message msg = Message.obtain(mProgressHandler, MSG_START_SET_PROGRESS);
        msg.obj = downloadProgress;
        msg.arg1 = progress;
        // 获取当前滚动时间 还有多长时间才可以在滚动出当前进度 ,获取还要多长时间便可以滚动出当前进度 ,然后在发送一个开始滚动的message
        int durationTime = mDownloadScroller.getDuration() - mDownloadScroller.timePassed();
        mProgressHandler.sendMessageDelayed(msg, durationTime);
    }

    /**
     * 开始滚动进度
     * 
     * @param progress
     *            滚动到的进度
     * @param downloadProgress
     *            哪一个进度条在滚动
     */
    private void startDownloadAnimation(int progress, ProgressBar downloadProgress)
    {
        Message msg = Message.obtain(mProgressHandler, MSG_SET_DOWANLOAD_PROGRESS);
        msg.obj = downloadProgress;
        // 获取当前进度,然后在获取需要滚到的进度 ,在之间插值
        int startprogress = downloadProgress.getProgress();
        // 设置滚动
        mDownloadScroller.startScroll(startprogress, 0, progress - startprogress, 0, 310);
        // 发送滚动附加信息
        msg.sendToTarget();

    }
    
    private void regReceiver()
    {
        mReceiver = new BroadcastReceiver()
        {

            @Override
            public void onReceive(Context context, Intent intent)
            {
                // 过滤掉不是当前任务的广播信息
                 if (intent.getExtras().getLong("dId") != mTaskId)
                 {
                 return;
                 }
                 
                 String action = intent.getAction();
                 if (action.equals("ACTION_2"))
                 {
                    long id =
                    intent.getExtras().getLong("dId");
                    final byte state =
                    intent.getExtras().getByte("dState");
                    // The view update is posted to the base handler rather than done in onReceive.
                    getHandler().post(new Runnable()
                    {
                    @Override
                    public void run()
                    {
                    updateView(state);
                    }
                    });
                 }
                 else
                 if (action.equals("ACTION_4"))
                 {
                    // Progress updates are dropped while the fragment is paused.
                    if(!mStop){
                    // id
                    long id = intent.getExtras().getLong("dId");
                    long speed = intent.getExtras().getLong("dSpeed");
                    final int progress = intent.getExtras().getInt("dProgress");
                    long dsize = intent.getExtras().getLong("dEdSize");
                    YWLogger.i("manager PPDOWNLOAD_PROGRESS", "id:" + id + ",speed:" + speed
                    + ",dsize:" + dsize + ", proggress:" + progress);
                    // 更新相应的位置的View进度内容
                    final long fspeed = speed;
                    final long fsize = dsize;
                    getHandler().post(new Runnable()
                    {
                    @Override
                    public void run()
                    {
                    updateView(fspeed, progress, fsize);
                    }
                    });
                    }
                 }
                 else
                 if (action.equals("ACTION_6"))
                 {
                     long id =
                     intent.getExtras().getLong("dId");
                     long state =
                     intent.getExtras().getLong("dSize");
                 }
                 else
                 if (action.equals("ACTION_5"))
                 {
                     // Runs directly in onReceive. It hides the prompt and rechecks the app state,
                     // since the task has left the running state.
                     long id =
                     intent.getExtras().getLong("dId");
                     changeVisible(false);
                     updateDownloadBtn();
                 }
            }

        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_2");
        // ACTION_3 is registered, but onReceive has no branch for it, so it is ignored after the
        // id check.
        intentFilter.addAction("ACTION_3");
        intentFilter.addAction("ACTION_4");
        intentFilter.addAction("ACTION_6");
        intentFilter.addAction("ACTION_5");
        getActivity().registerReceiver(mReceiver, intentFilter);
    }

    public void onControlClick(View v)
    {
         // The branch follows the isDownload flag set by changeVisible, not the current app state.
         if (!this.isDownload)
         {
             // 按应用状态处理按钮点击
             Byte appState = (Byte) v.getTag();
             Byte curState = YWApplication.getAppState(mPackageName, mAppDurl);
             // Both values are Byte objects. Byte.valueOf caches every byte value, so this
             // reference comparison acts as a value comparison. When the stored state is stale,
             // the button is redrawn by the adapter helper, but the switch below still acts on the
             // stale tag.
             if (curState != appState)
             {
                 YWAppListAdapter.updateAppDownloadContent(curState, (DownloadButton) v);
             }
             switch (appState)
             {
             case 1:
                 break;
             case 3:
                 // State 3 installs the downloaded APK if its file exists. The label passed on is
                 // the name text after its first '.', for example "12.Foo" gives "Foo"; a name
                 // with no '.' is passed whole.
                 File file = YWApkManager.getAppPathByDownloadUrl(mAppDurl);
                 YWApplication application = (YWApplication) getActivity().getApplication();
                 if (file != null && file.exists())
                 {
                     registerOnApkInstallListener(v, mAppDurl, mPackageName);
                     String name = mDetailsName.getText().toString();
                     application.installApk(null, mPackageName, file.getAbsolutePath(),
                             name.substring(name.indexOf('.') + 1));
                     // With root the button shows an installing label at once. Otherwise the
                     // button is left for the install listener to update.
                     if (YWApkManager.mHasRoot)
                     {
                         ((DownloadButton) v).setRightText("安装中");
                     }
                 }
                 else
                 {
                     Toast.makeText(getActivity().getApplicationContext(),
                             "安装失败文件不存在", Toast.LENGTH_SHORT).show();
                     // The app state is re-read so the button stops offering an install that has
                     // no file.
                     updateDownloadBtn(YWApplication.getAppState(mPackageName, mAppDurl));
                 }
                 break;
             case 4:
                 if (!YWApkManager.openApp(getActivity().getApplicationContext(), mPackageName))
                 {
                     String name = mDetailsName.getText().toString();
                     Toast.makeText(getActivity().getApplicationContext(),
                             "打开 " + name.substring(name.indexOf('.') + 1) + " 失败", Toast.LENGTH_SHORT).show();
                 }
                 break;
             case 5:
                 registerOnApkInstallListener(v, mAppDurl, mPackageName);
                 onUpdateClick();
                 break;
             // Every other stored state, including 0 and 2, starts a new download task.
             default:
                 registerOnApkInstallListener(v, mAppDurl, mPackageName);
                 onDownLoadClick();
                 break;
             }
         }
         else
         {
             // 下载进行中: 暂停或继续

             v.requestFocus();
             // The button stays disabled for the service call, so updateDownloadBtn() skips
             // redrawing it meanwhile.
             v.setEnabled(false);
             ViewGroup pvg = (ViewGroup) (v.getParent().getParent());
             // Pause or resume is chosen from the prompt text. If it reads as paused, the task
             // resumes; otherwise it is stopped. This relies on the prompt having been set by
             // updateDownloadBtn(byte), updateBtnTrue or the click itself.
             if(mDownloadprompt.getText().equals(getString(R.string.btn_pause_download)))
             {
                 mDetailsDownloadBtn.setRightText(R.string.btn_pause);
                 mDetailsDownloadBtn.setLeftResource(R.drawable.btn_pause_icon);
                 ((YWService) MainTabActivity
                         .getService()).continueDownLoad(mTaskId,
                         mAppDurl, 1, mDetailsName.getText().toString());
                 
             }
             else
             {
                 mDetailsDownloadBtn.setRightText(R.string.btn_resume);
                 mDetailsDownloadBtn.setLeftResource(R.drawable.btn_countinue_icon);
                 ((YWService) MainTabActivity.getService()).stopDownLoad(mTaskId);
         
             }
            
             v.setEnabled(true);
             v.clearFocus();
         }
    }

    public void onDownLoadClick()
    {
        ImageView imgView = mDetailsIcon;
        TextView textView = mDetailsName;
        TextView dSizeView = mDetailsSize;
       
        String name = textView.getText().toString();
        // indexOf finds the first '.', so "3.Foo.Bar" gives "Foo.Bar". A name without a '.' is
        // used whole.
        int lastDot = name.indexOf(".");
        if (lastDot > -1)
        {
            YWLogger.e(TAG, "why why" + "taskName:" + name);
            name = name.substring(lastDot + 1);
        }
        
        YWBaseDTask task = new YWBaseDTask();
        // The id starts at 0; it is read back after the service call below.
        task.id = 0;
        task.icon = imgView.getDrawable();
        task.url = mAppDurl;
        YWLogger.i(TAG, "onclick app url:" + task.url);
        task.name = name;
        // File name is the text between the last '/' and the last '.'. For example,
        // ".../apps/foo.apk" gives "foo". A last segment without a '.' is used whole.
        task.fileName = IOStreamUtils.parsePackname(task.url);
        task.size = 0;
        task.dsize = 0;
        task.type = 1;
        task.install = YWSettingProperties.getInstance(getActivity().getApplicationContext()).getAutoInstallState();
        task.dataString = textView.getTag();
        // The task holds the button only weakly, so it does not keep this fragment's views alive.
        task.itemDownload = new WeakReference<DownloadButton>(mDetailsDownloadBtn);
        Map<String, Object> map = mData;
        YWLogger.i("base", "appdownload tag:" + map);
        if (map != null)
        {
            task.map = new WeakReference<Map<String, Object>>(map);
        }
        ((YWService) MainTabActivity.getService()).downLoad(task);
        // A positive id after downLoad means a task was created. Only then is the prompt shown and
        // the button refreshed; otherwise the UI stays as it was.
        mTaskId = task.id;
        if(task.id>0)
        {
            changeVisible(true);
            updateDownloadBtn();
        }

    }
   
    public void onUpdateClick()
    {
        ImageView imgView = mDetailsIcon;
        TextView textView = mDetailsName;
        TextView dSizeView = mDetailsSize;
       
        // Unlike onDownLoadClick, the prompt and button are updated before the task is submitted,
        // whatever the service does with it.
        changeVisible(true);
        updateDownloadBtn();
       
        String name = textView.getText().toString();
        int lastDot = name.indexOf(".");
        if (lastDot > -1)
        {
            name = name.substring(lastDot + 1);
        }

        YWBaseDTask task = new YWBaseDTask();
        task.id = 0;
        task.icon = imgView.getDrawable();

        // The URL comes from the size view's tag, set to appDUrl in completeLoading.
        task.url = (String) dSizeView.getTag();
        task.name = name;
        task.fileName = IOStreamUtils.parsePackname(task.url);
        task.size = 0;
        task.dsize = 0;
        task.type = 1;
        task.install = YWSettingProperties.getInstance(getActivity().getApplicationContext()).getAutoInstallState();
        task.dataString = textView.getTag();
        task.itemDownload = new WeakReference<DownloadButton>(mDetailsDownloadBtn);
       
        Map<String, Object> map =  mData;
        if (map != null)
        {
            task.map = new WeakReference<Map<String, Object>>(map);
        }
        ((YWService) MainTabActivity.getService()).downLoad(task);
        // Adopted without checking, so a task id of 0 leaves the receiver accepting broadcasts
        // with dId 0.
        mTaskId = task.id;
    }

    /**
     * 改变下载提示的显示.
     * 
     * @param isDownload 是否处于下载任务中
     */
    private void changeVisible(boolean isDownload)
    {
        // Acts only on a change. Since isDownload starts as true, a first call with true leaves
        // the prompt's visibility as the layout set it.
        if (this.isDownload != isDownload)
        {
            this.isDownload = isDownload;
            
            if (isDownload)
            {
                // 处于下载任务中
                mDownloadprompt.setVisibility(View.VISIBLE);
            }
            else
            {
                mDownloadprompt.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 检查该App是否正在下载
     * 
     * @param appBundleId
     * @param url
     * @return true为正在下载
     */
    private boolean checkAppIsDownloading(String appBundleId, String url)
    {
        boolean dFlag = false;
        byte dState = YWApplication.getAppState(appBundleId, url);
        // App states 1 (downloading) and 2 (paused) both count as an active download task.
        if (dState == 1 || dState == 2)
        {
            dFlag = true;
        }
        return dFlag;
    }


    /**
     * set button status
     * 
     * @param mdState
     */
    private void updateBtnTrue(Byte mdState)
    {
        // Uses download-task codes (1 waiting, 2 paused, 3 downloading) from the download record.
        // These are the codes updateView(byte) uses, not the app-state codes of
        // updateDownloadBtn(byte).
        if (mdState == 2)
        {
            mDownloadprompt.setText(R.string.btn_pause_download);
            mDetailsDownloadBtn.setRightText(R.string.btn_resume);
            mDetailsDownloadBtn.setLeftResource(R.drawable.btn_countinue_icon);
        }
        else if (mdState == 1)
        {
            mDownloadprompt.setText(R.string.btn_waiting_download);
            mDetailsDownloadBtn.setLeftResource(R.drawable.btn_pause_icon);
            mDetailsDownloadBtn.setRightText(R.string.btn_pause);
        }
        else if (mdState == 3)
        {
            mDownloadprompt.setText(R.string.btn_downloading);
            mDetailsDownloadBtn.setRightText(R.string.btn_pause);
            mDetailsDownloadBtn.setLeftResource(R.drawable.btn_pause_icon);
        }
    }

}
