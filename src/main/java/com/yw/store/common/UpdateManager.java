/*
 * Checks over HTTP whether a newer build of the app exists and walks the user through the result.
 * checkAppUpdate stores the context and the installed version code, can show a cancellable
 * progress dialog, and starts the fetch with a Handler that gets the outcome. The handler compares
 * version codes and shows either the update notice or, when messages are wanted, a latest-version
 * or failure dialog. Accepting the notice removes a stale cached APK through checkNativeApp and
 * passes a download task to the service. mCheckTask is set when a fetch starts and cleared when
 * its result arrives or it is cancelled.
 */
package com.yw.store.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.yw.store.MainTabActivity;
import com.yw.store.R;
import com.yw.store.YWApplication;
import com.yw.store.base.YWBasePath;
import com.yw.store.bean.YWAppUpdateInfo;
import com.yw.store.bean.YWBaseDTask;
import com.yw.store.service.YWService;
import com.yw.store.service.http.YWHttpManager;
import com.yw.store.service.manager.YWApkManager;
import com.yw.store.utils.CommonFunctionUtils;
import com.yw.store.utils.IOStreamUtils;

import java.io.File;
import java.util.concurrent.Future;

/**
 * A single shared instance comes from getUpdateManager, so every check reuses these fields and
 * dialogs.
 */
public class UpdateManager
{
    /**
     * Replaced on each checkAppUpdate call and later used by the dialogs and updateVersion, so
     * those run only after a check has set it.
     */
    private Context mContext;

    private ProgressDialog mProDialog;

    /**
     * Handle to the pending HTTP check, or null when none is running, which is what isChecking
     * reports.
     */
    private Future<?> mCheckTask = null;

    /**
     * Update info from the last successful fetch; showNoticeDialog and updateVersion read it once
     * the handler has stored a non-null value.
     */
    private YWAppUpdateInfo mUpdate;

    private Dialog latestOrFailDialog, noticeDialog;

    private int curVersionCode;

    private static final int DIALOG_TYPE_LATEST = 0;

    private static final int DIALOG_TYPE_FAIL = 1;

    private static UpdateManager updateManager;
    
    /**
     * Creates the instance lazily on the first call and returns that same instance afterwards.
     */
    public static UpdateManager getUpdateManager(){
    	if(updateManager == null){
    		updateManager = new UpdateManager();
    	}
    	return updateManager;
    }

    /**
     * When isShowMsg is true the check shows progress and result dialogs; when false it is silent,
     * and only a newer version produces any UI.
     */
    public void checkAppUpdate(Context context,final boolean isShowMsg)
    {
        mContext = context;
        getCurrentVersion();
        if (isShowMsg)
        {
            // Returns without starting a check when a progress dialog exists and either it or the
            // result dialog is still on screen.
            if (mProDialog != null && (mProDialog.isShowing()
                    || (latestOrFailDialog != null && latestOrFailDialog.isShowing())))
                return;
            // The dialog is cancelable, so the back key dismisses it and fires the listener below.
            mProDialog = ProgressDialog.show(mContext, null,
         				context.getString(R.string.checking_please_waiting),
         				true, true);
            mProDialog.setCanceledOnTouchOutside(false);
           
            // Any dismissal cancels a pending fetch; the handler clears mCheckTask before it
            // dismisses the dialog, so its own dismissal cancels nothing.
            mProDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    if (mCheckTask != null)
                    {
                        mCheckTask.cancel(true);
                        mCheckTask = null;
                    }
                }
            });
        }

        /* 结果回调 */
        Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                mCheckTask = null;
                // For a visible check, a result is dropped when the progress dialog exists but is
                // no longer showing, that is, the user dismissed it; silent checks always handle
                // the result.
                if (!isShowMsg || mProDialog == null || mProDialog.isShowing())
                {
                    /* 关闭对话框 */
                    if (isShowMsg && mProDialog != null)
                    {
                        mProDialog.dismiss();
                        mProDialog = null;
                    }
                    // A what value of 122 carries the update info in obj; any other value goes to
                    // the failure branch.
                    if (msg.what == 122)
                    {    // 获取到更新信息
                        mUpdate = (YWAppUpdateInfo) msg.obj;
                        if (mUpdate != null)
                        {
                            // Example: installed code 5 and server code 6 show the notice, even on
                            // a silent check; a server code of 5 or lower counts as up to date.
                            if (curVersionCode < mUpdate.getVersionCode())
                            {
                                showNoticeDialog();
                                YWApplication.isNeedUpdateNewVersion = true;
                            }
                            else
                            {
                                if (isShowMsg)
                                   {
                                    showLatestOrFailDialog(DIALOG_TYPE_LATEST);
                                    YWApplication.isNeedUpdateNewVersion = false;
                                   }
                            }
                        }
                    }
                    else // 获取失败
                    {
                        if (isShowMsg){
                          showLatestOrFailDialog(DIALOG_TYPE_FAIL);
                          }
                    }
                }
            }
        };
        // 检查更新信息
        mCheckTask = YWHttpManager.getInstance().checkUpdateInfoFromHttp(handler);
    }

    /**
     * Builds a download task for the new APK; fileName is parsed from the URL and is also the name
     * checkNativeApp looks for, and dataString carries this app's package name.
     */
    private void updateVersion(String downloadUrl)
    {
    	YWBaseDTask task = new YWBaseDTask();
    	task.id=0;
    	task.icon=mContext.getResources().getDrawable(R.drawable.ic_icon);
    	task.url = downloadUrl;
    	task.name="Y+";
    	task.fileName = IOStreamUtils.parsePackname(task.url);
		task.size=0;
		task.dsize=0;
		task.type = 1;
		task.install =true;
        task.dataString=mContext.getPackageName();
        
        // Deletes an APK already at the download path whose version code differs from the
        // advertised one before the download starts.
        checkNativeApp(task,mContext,mUpdate.getVersionCode());
        ((YWService)MainTabActivity.getService()).downLoad(task);   
	  }
   
    /**
     * Dismisses any earlier result dialog first, so only one is kept; dialogType picks the
     * message, and the button has no listener, so it only closes the dialog.
     */
    private void showLatestOrFailDialog(int dialogType)
    {
        if (latestOrFailDialog != null)
        {// 关闭
            latestOrFailDialog.dismiss();
            latestOrFailDialog = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("\u7cfb\u7edf\u63d0\u793a");
        if (dialogType == DIALOG_TYPE_LATEST)
            builder.setMessage("\u60a8\u5f53\u524d\u5df2\u7ecf\u662f\u6700\u65b0\u7248\u672c");
        else if (dialogType == DIALOG_TYPE_FAIL)
            builder.setMessage("\u65e0\u6cd5\u83b7\u53d6\u7248\u672c\u66f4\u65b0\u4fe1\u606f");
        builder.setPositiveButton("\u786e\u5b9a", null);
        latestOrFailDialog = builder.create();
        latestOrFailDialog.show();
    }

    private void getCurrentVersion()
    {
        curVersionCode = CommonFunctionUtils.getVersionCode(mContext);
    }

    /**
     * Shows the update log from mUpdate; the positive button starts the download through
     * updateVersion and the negative one only closes the dialog.
     */
    private void showNoticeDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("\u8f6f\u4ef6\u7248\u672c\u66f4\u65b0");
        builder.setMessage(mUpdate.getUpdateLog());
        builder.setPositiveButton("\u7acb\u5373\u66f4\u65b0",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        updateVersion(mUpdate.getDownloadUrl());
                    }
                });
        builder.setNegativeButton("\u4ee5\u540e\u518d\u8bf4",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
        noticeDialog = builder.create();
        noticeDialog.show();
    }
    
    
    
    /**
     * Example: a fileName of abc is checked at SDOWNLOADPATH followed by abc.apk; the file is
     * deleted only when it exists and its version code differs from code.
     */
    public void checkNativeApp(YWBaseDTask freeTask, Context mContext, int code)
	{
		String path = YWBasePath.SDOWNLOADPATH+ freeTask.fileName+ ".apk";
		File fileLocal = new File(path);
	 	if(fileLocal.exists()){
	 		int mCode = YWApkManager.getVersionCodeByFile(mContext, path);
			if (code != mCode)
			{
				fileLocal.delete();
			}
	 	}
	}
    
    /**
     * Clears mCheckTask before dismissing the progress dialog, so the dismiss listener finds no
     * task to cancel again.
     */
    public void cancelCheckUpdate(){
        if (mCheckTask != null)
        {
            mCheckTask.cancel(true);
            mCheckTask = null;
        }
        if (mProDialog != null){
            mProDialog.dismiss();
        }    	
    }
    
    /**
     * 检查版本是否正在检查更新
     */
    public boolean isChecking(){
        return mCheckTask != null;
    }    
    

}
