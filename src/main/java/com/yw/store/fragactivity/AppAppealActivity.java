/*
 * Appeal screen: the constructor picks its layout, and initBase keeps the soft keyboard hidden and
 * sets the appeal title.
 */
package com.yw.store.fragactivity;

import android.view.WindowManager;

import com.yw.store.R;

/**
 * @description: 应用申诉activity
 */
public class AppAppealActivity extends BaseExtraFragmentActivity
{

    public AppAppealActivity()
    {
        
        mLayoutId = R.layout.extra_appeal_activity;
    }
    
    @Override
    protected void initBase()
    {
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mTitle = getString(R.string.appeal);
    }
}
