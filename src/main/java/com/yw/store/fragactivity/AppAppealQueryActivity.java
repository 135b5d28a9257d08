/*
 * Standalone appeal-query screen whose constructor gives the base activity its layout and whose
 * initBase gives it the title.
 */
package com.yw.store.fragactivity;

import com.yw.store.R;

/**********************************************************
 * @description 应用申诉查询Activity【单独页面的形式】
 ***********************************************************/
public class AppAppealQueryActivity extends BaseExtraFragmentActivity {
    public AppAppealQueryActivity() {
        mLayoutId = R.layout.extra_appeal_query_activity;
    }

    @Override
    protected void initBase() {
        mTitle = getString(R.string.appeal_query);
    }

}
