/*
 * Shows the home layout under a localized title, with the soft keyboard kept hidden.
 */
package com.yw.store.fragactivity;

import android.view.WindowManager;

import com.yw.store.R;

public class YHomeFragmentActivity extends BaseExtraFragmentActivity{

    public YHomeFragmentActivity(){
        mLayoutId = R.layout.extra_yhome_activity;
    }
    
    @Override    
    protected void onPause(){
        super.onPause();
    }
    
    @Override
    protected void initBase() {
        // Set in initBase, which runs during setup, before the window is first shown with focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mTitle = getString(R.string.yhome);
    }

}
