/*
 * Ring manager screen that takes its title from a string resource and puts a RingManagerFragment
 * into help_container.
 */
package com.yw.store.fragactivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.yw.store.R;
import com.yw.store.fragactivity.fragment.RingManagerFragment;

public class RingDownloadEditActivity extends BaseExtraFragmentActivity {

	private FragmentTransaction fragmentTransaction;
	private RingManagerFragment mFragment;

	public RingDownloadEditActivity() {
		super();
		mLayoutId = R.layout.extra_ques_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initBase() {
		// The title is set before init so the base shows it once initBase returns. The fragment
		// transaction can run here because the base has already inflated the layout holding
		// help_container.
		this.mTitle = getString(R.string.ring_manager);
		Intent intent = getIntent();
		init(intent);
	}

	private void init(Intent intent) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		if (mFragment == null) {
			mFragment = RingManagerFragment.getInstance();
		}
		fragmentTransaction.replace(R.id.help_container, mFragment);
		fragmentTransaction.commit();
	}

}
