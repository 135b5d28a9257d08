/*
 * Shows the settings screen and wires its controls to stored preferences, the update checker and
 * the account platform. onCreate looks up the views, attaches the listeners and calls init to load
 * the saved auto-install state into the slip button. Toggle changes go straight back to
 * YWSettingProperties. Tapping the update row starts an update check through the shared
 * UpdateManager singleton. finish and the back key cancel a check that is still running. onResume
 * shows or hides the new-version marker from a flag in YWApplication.
 */
package com.yw.store.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yw.platform.YWPlatform;
import com.yw.store.MainTabActivity;
import com.yw.store.R;
import com.yw.store.YWApplication;
import com.yw.store.common.UpdateManager;
import com.yw.store.db.YWSettingProperties;
import com.yw.store.ui.SlipButton;
import com.yw.store.utils.DialogHelper;

/**
 * 设置中心
 */
public class SettingsActivity extends ExtraBaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private SlipButton mInstallPromptBtn;// 自动安装
	private SlipButton mUpdatePromptBtn;// 提示升级
	private LinearLayout mUpdateLayout;
	private LinearLayout mModifyLayout;
	/**
	 * Marker next to the update row, whose visibility is refreshed on every onResume.
	 */
	private TextView mUpdateVersion;

	/**
	 * The layout id is given to the base class constructor instead of being set here with
	 * setContentView.
	 */
	public SettingsActivity() {
		super(R.layout.extra_settings);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentTitle(R.string.settings);
		// 初始化
		mInstallPromptBtn = (SlipButton) findViewById(R.id.toggle_install_now);
		mUpdateLayout = (LinearLayout) findViewById(R.id.setting_update_layout);
		mModifyLayout = (LinearLayout) findViewById(R.id.setting_modify_layout);
		mUpdateVersion = (TextView) findViewById(R.id.setting_update_version_flag);

		// 添加监听器，一旦有变化,在OnChang()显示改变后的状态
		mInstallPromptBtn.SetOnChangedListener(mChangeListener);
		mUpdateLayout.setOnClickListener(this);
		mModifyLayout.setOnClickListener(this);

		// init must run after mInstallPromptBtn is looked up, because it sets that button's
		// checked state.
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Read on each resume, not just in onCreate, so a flag changed while the screen was in the
		// background is shown on return.
		if (YWApplication.isNeedUpdateNewVersion) {
			mUpdateVersion.setVisibility(View.VISIBLE);
		} else {
			mUpdateVersion.setVisibility(View.GONE);
		}
	}

	private void init() {
		YWSettingProperties mSetting = YWSettingProperties
				.getInstance(this.getApplicationContext());

		boolean isAutoInstall = mSetting.getAutoInstallState();
		mInstallPromptBtn.setCheck(isAutoInstall);
	}

	/**
	 * Routes a toggle to the matching stored preference by comparing the view identity, and writes
	 * the new state immediately.
	 */
	private SlipButton.OnChangedListener mChangeListener = new SlipButton.OnChangedListener() {
		public void OnChanged(SlipButton view, boolean CheckState) {
			if (view == mInstallPromptBtn) {
				YWSettingProperties.getInstance(SettingsActivity.this
						.getApplicationContext())
						.setAutoInstall(CheckState);
			} else if (view == mUpdatePromptBtn) {
				YWSettingProperties.getInstance(SettingsActivity.this
						.getApplicationContext())
						.setUpdatePromptState(CheckState);
			}
		}
	};

	@Override
	public void back() {
		finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	@Override
	public void finish() {
		// Cancelling here stops an update check started from this screen whenever the screen
		// closes, whether through back() or any other finish() call.
		UpdateManager.getUpdateManager().cancelCheckUpdate();
		super.finish();
	}

	@Override
	public void onClick(View v) {
		// 应用更新
		if (v == mUpdateLayout) {
			// A second check is not started while one is still running; the user gets a wait toast
			// instead.
			if (UpdateManager.getUpdateManager().isChecking()) {
				DialogHelper.showShortToast(this,
						R.string.checking_please_waiting);
			} else {
				UpdateManager.getUpdateManager().checkAppUpdate(this, true);
			}
		} else if (v == mModifyLayout){
			// When no one is logged in, auto-login is switched off before the login screen opens;
			// otherwise the logged-in user goes to profile editing.
			if (!YWPlatform.getInstance().isLogined(this)) {
				YWPlatform.getInstance().setAutoLogin(this, false);
				MainTabActivity.login(this);
			} else {
				YWPlatform.getInstance().ywEditUserInfo(this);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back cancels a running update check; otherwise it leaves the screen.
		boolean isDown = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {// 重写返回键功能
			// Back is consumed by cancelling a running check, so the first press stops the check
			// and only a later press reaches the superclass.
			if (UpdateManager.getUpdateManager().isChecking()) {
				UpdateManager.getUpdateManager().cancelCheckUpdate();
			} else {
				isDown = super.onKeyDown(keyCode, event);
			}
		} else {
			isDown = super.onKeyDown(keyCode, event);
		}

		return isDown;
	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
	}

}
