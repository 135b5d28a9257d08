/*
 * Payment screen that keeps the soft keyboard hidden on entry and finishes itself as soon as it is
 * paused.
 */
package com.yw.store.fragactivity;

import android.view.WindowManager;

import com.yw.store.R;

public class AppPayActivity extends BaseExtraFragmentActivity {

	public AppPayActivity() {
		super();
		mLayoutId = R.layout.extra_pay_activity;
	}

	@Override
	protected void initBase() {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mTitle = getString(R.string.pay);
	}

	@Override
	protected void onPause() {
		super.onPause();
		finish();
	}
}
