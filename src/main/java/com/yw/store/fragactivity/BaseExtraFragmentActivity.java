/*
 * Base for secondary screens with a title bar. onCreate inflates the layout chosen in mLayoutId,
 * calls the initBase hook, then shows mTitle and makes the bar's left button close the activity
 * through SwitchActivity. Subclasses set mLayoutId in their constructor and mTitle in initBase.
 */
package com.yw.store.fragactivity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.yw.store.R;
import com.yw.store.utils.SwitchActivity;
import com.yw.store.widget.TitleBar;

public abstract class BaseExtraFragmentActivity extends
		BaseFragmentActivity {

	protected TitleBar mTitleBar;
	protected String mTitle = "";
	protected int mLayoutId = R.layout.extra_ques_activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(mLayoutId);
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		initBase();
		mTitleBar.setTitle(mTitle);
		mTitleBar.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseExtraFragmentActivity.this.onBackClick(v);
			}
		});
	}

	protected void initBase() {

	}

	private void onBackClick(View view) {
		SwitchActivity.finishActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
