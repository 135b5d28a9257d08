/*
 * Base for the extra screens. A subclass passes its layout to the constructor, and onCreate shows
 * that layout without a title and hooks the title bar's left button to the subclass's back(). The
 * page is named after the runtime class for MobclickAgent page tracking in onResume and onPause.
 * onPause also finishes the activity, so these screens end whenever they leave the foreground.
 */
package com.yw.store.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.umeng.analytics.MobclickAgent;
import com.yw.store.R;
import com.yw.store.widget.TitleBar;

public abstract class ExtraBaseActivity extends Activity {
	protected TitleBar mTitleBar;
	private String mActivityName = "ExtraBaseActivity";
	private int mLayoutId = R.layout.extra_user_center;

	public ExtraBaseActivity(int layoutId) {
		super();
		this.mLayoutId = layoutId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the platform rejects window features requested
		// after content is set; the layout must contain R.id.title_bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(mLayoutId);
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setLeftOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				back();
			}
		});
		mActivityName = getClass().getSimpleName();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mActivityName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mActivityName);
		MobclickAgent.onPause(this);
		finish();
	}

	/**
	 * 设置标题名称
	 * 
	 * @param title
	 */
	protected void setContentTitle(String title) {
		mTitleBar.setTitle(title);
	}

	/**
	 * 设置标题名称
	 * 
	 * @param resid
	 */
	protected void setContentTitle(int resid) {
		mTitleBar.setTitle(resid);
	}

	/**
	 * 返回组件
	 */
	public abstract void back();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key finishes here with a fade and returns true, so it does not go
		// through back().
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 分享信息
	 */
	public void shareInfo(String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// 分享文本内容请使用Intent.ACTION_SEND
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, "分享到"));

	}
}
