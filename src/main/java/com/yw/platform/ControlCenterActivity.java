/*
 * Hosts the platform's control-center screen. On creation it checks that YWControlCenter reports
 * initialization, builds a frame view from YWReplaceViewHelper, registers a YWManageInnerView with
 * the static YWChangeCenterView, and asks it to show the view chosen by the "intent_category" and
 * "intent_view" extras. onNewIntent repeats that registration and view choice for the running
 * activity. onResume registers the current manager again. onPause tears down the helper and
 * platform state when finishing, and calls initManage otherwise. onDestroy clears the registration
 * and fires the pay and exit callbacks held in YWCallBackListener.
 */
package com.yw.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.yw.platform.base.model.YWBaseInfo;
import com.yw.platform.control.YWControlCenter;
import com.yw.platform.log.Log;
import com.yw.platform.view.widget.YWChangeCenterView;
import com.yw.platform.view.widget.YWManageInnerView;
import com.yw.platform.view.widget.YWReplaceViewHelper;

public class ControlCenterActivity extends Activity{
    private static final String TAG = "yw_sdk_ControlCenterActivity";
	private Context mContext;
    protected YWManageInnerView mHandleChange;
	protected YWReplaceViewHelper mHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    mContext = this;
		// Orientation is requested before super.onCreate, so the screen opens in
		// YWBaseInfo.screenOrientation.
		setScreenOrientation();
		super.onCreate(savedInstanceState);
		// When the control center is not initialized, the toast asking for initialization is
		// posted to the main looper and the activity finishes without content; mHelper and
		// mHandleChange then stay null.
		if(!YWControlCenter.getInstance().isInit()) {
		    Handler handler = new Handler(Looper.getMainLooper());
		    handler.post(new Runnable() {
                
                @Override
                public void run() {
                    Toast.makeText(mContext, "请先初始化环境。", Toast.LENGTH_SHORT).show();
                }
            });
		    this.finish();
		} else {
    		mHelper = new YWReplaceViewHelper();        
            mHelper.init(this);
    		this.setContentView(mHelper.getFrameView());
    		mHandleChange = new YWManageInnerView(this,mHelper);
    		YWChangeCenterView.init(mHandleChange);
    	    Intent intent = getIntent();
    	    // Missing extras fall back to -1; MainActivity.toControlActivity sends only
    	    // "intent_view" as 10, so category arrives as -1.
    	    int category = intent.getIntExtra("intent_category", -1);
    	    int viewCode = intent.getIntExtra("intent_view", -1);
        	YWChangeCenterView.initCenterView(category,viewCode,null);
		}
	}
	
	private void setScreenOrientation() {
	    this.setRequestedOrientation(YWBaseInfo.screenOrientation);
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
	    Log.i(TAG, "onNewIntent");
	    // The new manager reuses the existing mHelper, so it draws into the same frame view, and
	    // it replaces the old registration in YWChangeCenterView.
	    mHandleChange = new YWManageInnerView(this,mHelper);
        YWChangeCenterView.init(mHandleChange);
	    int category = intent.getIntExtra("intent_category", -1);
        int viewCode = intent.getIntExtra("intent_view", -1);
        YWChangeCenterView.initCenterView(category,viewCode,null);
        super.onNewIntent(intent);
    }

    private void callbackListener() {
	    
	}
	
	@Override
	protected void onDestroy() {
	    Log.i(TAG, "onDestroy");
	    // mHelper may already be null here: a finishing onPause destroys and clears it, and
	    // onCreate never builds it when initialization failed.
	    if(mHelper != null) {
	        mHelper.onDestory();
	        mHelper = null;
	    }
		// The static registration is cleared before exitPlatform, so YWChangeCenterView no longer
		// points at this activity's manager.
		YWChangeCenterView.init(null);
		YWChangeCenterView.exitPlatform();
		callbackListener();
		exitPlatformCallback();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
	    Log.i(TAG, "onPause");
	    if(this.isFinishing()) {
	        Log.i(TAG, "onPause is finishing");
	        if(mHelper != null) {
	            mHelper.onDestory();
                mHelper = null;
	        }
            YWChangeCenterView.exitPlatform();
            mHandleChange = null;
            YWChangeCenterView.addTransferInfo(null);
            callbackListener();
	    } else {
	        YWChangeCenterView.initManage();
	        Log.i(TAG, "onPause common");
	    }
		super.onPause();
	}
	@Override
	protected void onResume() {
	    // This runs on every resume; after a finishing onPause has cleared mHandleChange, it
	    // registers null.
	    YWChangeCenterView.init(mHandleChange);
		super.onResume();
	}
	
    private void exitPlatformCallback() {
        // If no pay result has been recorded yet, the flag is set and what=-1 is sent, which
        // OnPayProcessListener.handleMessage turns into finishPayProcess(-1). The exit flag works
        // in two passes: when it is false it is only set to true, and onExitPlatform fires only if
        // it was already true.
        if (!YWBaseInfo.isPayCallback()) {
            YWBaseInfo.setIsPayCallback(true);
            if(YWCallBackListener.mOnPayProcessListener != null) {
                YWCallBackListener.mOnPayProcessListener.sendEmptyMessage(-1);
            }
        }   
        if(!YWBaseInfo.isExitCallback()) {
            YWBaseInfo.setIsExitCallback(true);
        } else if(YWCallBackListener.mExitPlatformListener != null) {
            YWCallBackListener.mExitPlatformListener.onExitPlatform();
        }
    }   

}
