/*
 * Collection screen: the constructor sets its layout and initBase sets its title for the base
 * activity.
 */
package com.yw.store.fragactivity;

import com.yw.store.R;

public class AppCollectionActivity extends BaseExtraFragmentActivity
{
	public AppCollectionActivity()
    {
        mLayoutId = R.layout.extra_collection_activity;
    }
	
	@Override
	protected void initBase() {
		mTitle = getString(R.string.collection);

	}

}
