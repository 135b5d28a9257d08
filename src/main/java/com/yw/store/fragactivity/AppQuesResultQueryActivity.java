/*
 * Help screen for question results. With no question_id extra it loads the result list fragment
 * into help_container; otherwise it loads the details fragment for that id. changeFrangment swaps
 * in details for another id and records the change on the back stack. The title bar's left button
 * closes the activity through SwitchActivity.
 */
package com.yw.store.fragactivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.yw.store.R;
import com.yw.store.fragactivity.fragment.QuesResultDetailsFragment;
import com.yw.store.fragactivity.fragment.QuesResultQueryFragment;
import com.yw.store.utils.SwitchActivity;
import com.yw.store.widget.TitleBar;

public class AppQuesResultQueryActivity extends BaseFragmentActivity {
	
	private FragmentTransaction fragmentTransaction;
	QuesResultQueryFragment mQuesListFragment;
	QuesResultDetailsFragment mDetailsFragment;
	
	private TitleBar mTitleBar;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.extra_ques_query_activity);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		init(getIntent());
	}
	
	
	private void init(Intent intent) {
		mTitleBar = (TitleBar)findViewById(R.id.title_bar);
		mTitleBar.setTitle(R.string.service_result_query);
		mTitleBar.setLeftOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {			
				SwitchActivity.finishActivity(AppQuesResultQueryActivity.this);
			}
		});
		String questionId = intent.getStringExtra("question_id");
		final FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		// An empty or missing question_id selects the list. Any other value opens its details
		// directly, without a back-stack entry, so Back leaves the activity.
		if(TextUtils.isEmpty(questionId)){
			if(mQuesListFragment == null){
				mQuesListFragment = QuesResultQueryFragment.getInstance();
			}
			fragmentTransaction.replace(R.id.help_container, mQuesListFragment);
		}else{
			if(mDetailsFragment == null){
				mDetailsFragment = QuesResultDetailsFragment.getInstance(questionId);
			}
			fragmentTransaction.replace(R.id.help_container, mDetailsFragment);
		}
        fragmentTransaction.commit();
	}
	
	public void changeFrangment(String quesId){
		mDetailsFragment = QuesResultDetailsFragment.getInstance(quesId);
		final FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.help_container, mDetailsFragment);
		// Unlike the initial commit, this one is added to the back stack, so Back pops the details
		// and shows the previous fragment again.
		fragmentTransaction.addToBackStack("QuesResultDetailsFragment");
		fragmentTransaction.commit();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
}
