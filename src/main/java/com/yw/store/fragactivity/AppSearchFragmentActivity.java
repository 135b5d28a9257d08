/*
 * Search results screen. From the sortid extra it puts either an app search or a ring search
 * fragment into tools_fragment_container, and both get the keyword extra. It finishes itself
 * through SwitchActivity as soon as it is paused.
 */
package com.yw.store.fragactivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.yw.platform.log.YWLogger;
import com.yw.store.CategoryContants;
import com.yw.store.R;
import com.yw.store.fragactivity.fragment.SearchAppFragment;
import com.yw.store.fragactivity.fragment.SearchRingFragment;
import com.yw.store.utils.SwitchActivity;

public class AppSearchFragmentActivity extends BaseFragmentActivity {

	private FragmentTransaction fragmentTransaction;
	
	private SearchAppFragment mAppsFragment;
	private SearchRingFragment mRingsFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.extra_tools_activity);
		init(getIntent());
	}
	
	private void init(Intent intent) {
		String keyword = intent.getStringExtra("keyword");
		// A missing sortid is treated as the game category, so the app search fragment is shown.
		int sortId = intent.getIntExtra("sortid", CategoryContants.GAME_FIRST_LEVEL_ID);
		YWLogger.i("AppSearchFragmentActivity", keyword+"|"+sortId);
		final FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		// A sortid that matches neither constant adds nothing, yet the empty transaction is still
		// committed and the container stays blank.
		if(sortId == CategoryContants.GAME_FIRST_LEVEL_ID){
			if(mAppsFragment == null){
				mAppsFragment = SearchAppFragment.getInstance(sortId, keyword);
			}
			fragmentTransaction.replace(R.id.tools_fragment_container, mAppsFragment);
		}
		
		else if(sortId == CategoryContants.RING_ID){
			if(mRingsFragment == null){
				mRingsFragment = SearchRingFragment.getInstance(sortId, keyword);
			}
			fragmentTransaction.replace(R.id.tools_fragment_container, mRingsFragment);
		}
        fragmentTransaction.commit();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		SwitchActivity.finishActivity(this);
	}
	
}
