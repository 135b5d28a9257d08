/*
 * Manager screen: it picks extra_manager_activity as its layout and sets the manager title for the
 * base to show.
 */
package com.yw.store.fragactivity;

import com.yw.store.R;

public class AppManagerFragmentActivity extends BaseExtraFragmentActivity {

	public AppManagerFragmentActivity() {
		super();
		mLayoutId = R.layout.extra_manager_activity;
	}

	@Override
	protected void initBase() {
		mTitle = getString(R.string.manager);
	}
	
}
