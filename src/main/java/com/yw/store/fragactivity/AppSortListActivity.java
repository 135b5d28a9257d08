/*
 * Category listing screen that reads the category id and name from the intent and shows an
 * APPSortListFragment for that id under that title.
 */
package com.yw.store.fragactivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.yw.store.R;
import com.yw.store.fragactivity.fragment.APPSortListFragment;

public class AppSortListActivity extends BaseExtraFragmentActivity {

	private FragmentTransaction fragmentTransaction;
	private APPSortListFragment mFragment;
	
	public AppSortListActivity() {
		super();
		mLayoutId = R.layout.extra_ques_activity;
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initBase() {
		Intent intent = getIntent();
		init(intent);
	}

	/**
	 * Runs from initBase, after the layout is inflated and before the title is applied, so the
	 * name extra becomes the title. The id extra must parse as a short: "15" gives 15, while null
	 * or "40000" throws NumberFormatException.
	 */
	private void init(Intent intent) {
		String id = intent.getStringExtra("id");
		this.mTitle = intent.getStringExtra("name");
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		if(mFragment==null){
			mFragment = APPSortListFragment.getInstance(Short.parseShort(id));
		}
		fragmentTransaction.replace(R.id.help_container, mFragment);
		fragmentTransaction.commit();
	}

}
