/*
 * Shows the logged-in account name and offers a logout button. onCreate grabs the YWPlatform
 * singleton and init fills the account text from it. The logout click logs out through the
 * platform, clears the stored cookie and the HTTP client cookie, and then closes the screen.
 */
package com.yw.store.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yw.platform.YWPlatform;
import com.yw.store.R;
import com.yw.store.YWApplication;
import com.yw.store.db.YWSettingProperties;
import com.yw.store.service.httpclient.ApiClient;
import com.yw.store.utils.SwitchActivity;

public class UserCenterActivity extends ExtraBaseActivity implements
		View.OnClickListener {

	private YWPlatform SDK;
	private TextView mAccountTextView;
	private Button mExit;

	public UserCenterActivity() {
		super(R.layout.extra_user_center);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentTitle(R.string.user_center);
		SDK = YWPlatform.getInstance();
		init();
	}

	/**
	 * Runs once from onCreate, so the account text is not refreshed on later resumes.
	 */
	private void init() {
		mAccountTextView = (TextView) findViewById(R.id.user_account);
		mAccountTextView.setText(SDK.ywGetAccount(this));

		mExit = (Button) findViewById(R.id.user_exit);
		mExit.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void back() {
		finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Both cookie copies are blanked so later requests do not carry the old session; the
		// screen is closed only after that.
		case R.id.user_exit:
			// 退出登录
			SDK.ywLogout(YWPlatform.LOGOUT_TO_RESET_AUTO_LOGIN_CONFIG,
					UserCenterActivity.this);
			YWSettingProperties.getInstance(UserCenterActivity.this)
					.setCookies("");
			ApiClient.setCookie(YWApplication.APPLICATION, "");

			SwitchActivity.finishActivity(UserCenterActivity.this);

			break;
		default:
			break;
		}
	}

}
