/*
 * Shows the about screen, whose text view reads the app name, two spaces, "V" and the version from
 * CommonFunctionUtils; leaving it fades out.
 */
package com.yw.store.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.yw.platform.utils.CommonFunctionUtils;
import com.yw.store.R;

public class AboutActivity extends ExtraBaseActivity {
	private TextView mIconTextView;

	public AboutActivity() {
		super(R.layout.extra_about);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentTitle(R.string.about);
		mIconTextView = (TextView) findViewById(R.id.about_icon_textview);
		// 初始化数据
		init();
	}

	/**
	 * Builds "<app name>  V<version>" and writes it into the icon text view found in onCreate, so
	 * it must run after that lookup.
	 */
	private void init() {
		String text = new StringBuilder(getString(R.string.app_name))
				.append("  V").append(CommonFunctionUtils.getVersion(this))
				.toString();
		mIconTextView.setText(text);
	}

	@Override
	public void back() {
		finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

}
