/*
 * Full ranking list screen. The caller stores the rows with setDataList before launching, and
 * onCreate places an APPRankListFragment built from that static list into help_container, titled
 * from the name extra. Leaving the screen for any reason finishes it in onPause.
 */
package com.yw.store.fragactivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;

import com.yw.store.R;
import com.yw.store.fragment.APPRankListFragment;
import com.yw.store.utils.SwitchActivity;
import com.yw.store.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppRankListAllActivity extends BaseFragmentActivity {

	private FragmentTransaction fragmentTransaction;
	private APPRankListFragment mFragment;
	
	private static List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	
	private TitleBar mTitleBar;
	private String mTitle = "";
	
	/**
	 * Clears and refills the single static list instead of replacing it, so anything holding mList
	 * sees the new rows. With a null argument, mList is already emptied by the time list.size()
	 * throws.
	 */
	public static void setDataList(List<Map<String, Object>> list){
		mList.clear();
		int size = list.size();
		for(int i=0;i<size;i++){
			mList.add(list.get(i));
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.extra_ques_activity);
		Intent intent = getIntent();
		init(intent);
		initView();
	}

	private void init(Intent intent) {
		intent.getStringExtra("id");
		this.mTitle = intent.getStringExtra("name");
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		if(mFragment==null){
			mFragment = APPRankListFragment.getInstance(mList);
		}
		fragmentTransaction.replace(R.id.help_container, mFragment);
		fragmentTransaction.commit();
	}
	
	private void initView() {
		mTitleBar = (TitleBar)findViewById(R.id.title_bar);	
		mTitleBar.setTitle(mTitle);
		mTitleBar.setLeftOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {			
				SwitchActivity.finishActivity(AppRankListAllActivity.this);
			}
		});
	}
	
	@Override
	protected void onPause() {
		// Finishing on pause means coming back here takes a fresh launch, which reads the static
		// list as it stands at that time.
		super.onPause();
		finish();
	}
	
}
