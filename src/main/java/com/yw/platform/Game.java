/*
 * A demo game screen whose buttons call YWPlatform operations: pay for coin with a generated order
 * number, end the session, log out, switch account with or without restart, edit user info,
 * register, and quick-register. OnButtonClick dispatches on the clicked view's id, and results
 * return through listener objects. The shared switch-account listener turns each state code into a
 * toast and, on success, starts a new Game activity.
 */
package com.yw.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.yw.platform.YWCallBackListener.OnEditUserProcessListener;
import com.yw.platform.YWCallBackListener.OnLogoutSessionListener;
import com.yw.platform.YWCallBackListener.OnPayProcessListener;
import com.yw.platform.YWCallBackListener.OnQuickRegProcessListener;
import com.yw.platform.YWCallBackListener.OnRegProcessListener;
import com.yw.platform.YWCallBackListener.OnSwitchAccountListener;
import com.yw.store.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class Game extends Activity {
	private Context ctx = null;
	/**
	 * State codes: -103 means the account is about to be logged out, -102 means the game will
	 * restart, 0 means the new account logged in (a fresh Game is started), -1 means login was
	 * canceled, and any other value is reported as failure.
	 */
	private OnSwitchAccountListener listener = new OnSwitchAccountListener() {
		@Override
		public void onSwitchAccount(int state) {
			if (state == -103) {
				Toast.makeText(ctx, "玩家将要注销游戏帐号", Toast.LENGTH_SHORT)
						.show();
			} else if (state == -102) {
				Toast.makeText(ctx, "游戏将重新启动", Toast.LENGTH_SHORT).show();
			} else if (state == 0) {
				Intent intent = new Intent(Game.this, Game.class);
				startActivity(intent);
				Toast.makeText(ctx, "新帐号登录成功", Toast.LENGTH_SHORT).show();
			} else if (state == -1) {
				Toast.makeText(ctx, "取消帐号登录", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ctx, "帐号登录失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate, and ctx is assigned after it, so the
		// listener's toasts rely on onCreate having run.
		setContentView(R.layout.ad_content);
		super.onCreate(savedInstanceState);
		this.ctx = this;
	}

	/**
	 * MMddHHmmss always yields 10 digits and %05d pads the random number to 5, so the key is
	 * exactly 15 characters and substring(0, 15) keeps it whole. Example: 7 March 14:05:09 with
	 * random 42 gives "0307140509" + "00042" = "030714050900042".
	 */
	String getOutTradeNo() {
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
				java.util.Locale.ENGLISH);
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + String.format(Locale.ENGLISH, "%05d", r.nextInt(100000));
		key = key.substring(0, 15);
		return key;
	}

	public void OnButtonClick(View v) throws Exception {
		switch (v.getId()) {
		case R.id.flipvertical: {
			// The two pay calls differ in product name and in the fifth argument, 0 here and 50
			// below; their log labels call the 0 case a non-fixed amount and the 50 case a fixed
			// payment.
			YWPlatform.getInstance().ywPayForCoin(this, 10, "元宝123",
					getOutTradeNo(), 0, "test", "86", "custom_1", "custom_2",
					"custom_3", new OnPayProcessListener() {

						public void finishPayProcess(int statusCode) {
							System.out.println("不定额 finishPayProcess :"
									+ statusCode);

						}

					});

			break;
		}
		case R.id.fliphorizontal: {

			YWPlatform.getInstance().ywPayForCoin(this, 10, "元宝",
					getOutTradeNo(), 50, "test", "86", "custom_1", "custom_2",
					"custom_3", new OnPayProcessListener() {

						public void finishPayProcess(int statusCode) {
							System.out.println("certain_pay finishPayProcess :"
									+ statusCode);

						}

					});
			break;
		}

		case R.id.camera_thumail_id:
			YWPlatform.getInstance().logoutSession(ctx,
					new OnLogoutSessionListener() {
						public void finishLogoutProcess(int code) {
						}

					});
			break;
		case R.id.camera_upload_id:
			YWPlatform.getInstance().ywLogout(
					YWPlatform.LOGOUT_TO_RESET_AUTO_LOGIN_CONFIG, this);
			break;
		case R.id.stack:
			// The restart flag is set before each switch call, true here and false below; both
			// calls share the same listener.
			YWPlatform.getInstance().ywSetRestartWhenSwitchAccount(true);
			YWPlatform.getInstance().ywSwitchAccount(this, listener);

			break;

		case R.id.zoomin:
			YWPlatform.getInstance().ywSetRestartWhenSwitchAccount(false);
			YWPlatform.getInstance().ywSwitchAccount(this, listener);

			break;
		case R.id.zoomout: {
			YWPlatform.getInstance().ywEditUserInfo(this);
			break;
		}
		case R.id.rotateup: {
			String name="demouser121";
			String pwd="demopass";
			String email="demo.user@mail.example";

			YWPlatform.getInstance().ywUserReg(this, name,pwd,email,new OnRegProcessListener() {
				@Override
				public void finishRegProcess(int statusCode) {

				}

			});
			
			// The count from ywGetUidEditCount is printed right after the registration call
			// returns.
			int num = 	YWPlatform.getInstance( ).ywGetUidEditCount();
			
			System.out.println(num+"==============================");
			
			break;
		}
		case R.id.rotatedown: {
			// The edit, quick-register, registration and logout-session listeners have empty
			// bodies, so those result codes are ignored.
			YWPlatform.getInstance( ).ywEditUser( ctx, new OnEditUserProcessListener() {
				@Override
				public void finishEditProcess(int statusCode) {

				}
			});
			break;
		}
		case R.id.accordion: {
			YWPlatform.getInstance().quickReg(ctx, new OnQuickRegProcessListener() {
				@Override
				public void finishRegProcess(int code) {
				}
			});
			break;
		}						
		default:
			break;
		}

	}

}
