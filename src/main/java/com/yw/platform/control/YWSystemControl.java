/*
 * Runs the app's initialisation request against the server on a background thread and reports the
 * outcome as a Message. initAPPThread refuses to start while the static isInitingApp flag is set.
 * Its thread calls initApp, which posts the id and the URL-encoded key and parses the JSON reply
 * into a YWLoginReturnInfo. The thread then maps that result to a what code, records success in
 * shared preferences and sends the Message to YWCallBackListener.mOnInitCompleteListener.
 */
package com.yw.platform.control;

import android.content.Context;
import android.os.Message;

import com.zalbenia.mobile.net.RequestParams;
import com.zalbenia.mobile.service.HttpService;
import com.zalbenia.mobile.utilss.json.JsonUtility;
import com.zalbenia.mobile.utilss.reflection.ReflectionUtils;
import com.yw.platform.YWCallBackListener;
import com.yw.platform.log.Log;
import com.yw.platform.model.YWLoginReturnInfo;
import com.yw.platform.utils.ImageUtils;

import java.net.URLEncoder;

/**
 * 系统初始化控制类
 * 
 */
public class YWSystemControl extends YWBaseControl {
	private static final String TAG = "YWSystemControl";

	private static final String INIT_URL = "http://mobile.gamecenter.example/?m=AppAuth&action=InitAuth";

	private static YWSystemControl instance;

	/**
	 * Set before the thread starts and cleared inside it once the request finishes, whether it
	 * succeeded or failed. A second call during that window returns at once without sending any
	 * message.
	 */
	private static boolean isInitingApp = false;

	private static Context mContext;

	private HttpService mHttpService = new HttpService();

	/**
	 * Replaces the static mContext on every call, while the instance itself is created only once.
	 */
	public static YWSystemControl getInstance(Context context) {
		mContext = context;
		if (instance == null) {
			instance = new YWSystemControl();
		}

		return instance;
	}

	/**
	 * 初始化app
	 * 
	 * @param appid
	 * @param appkey
	 * @return
	 * @throws Exception
	 */
	private YWLoginReturnInfo initApp(String appid, String appkey)
			throws Exception {
		RequestParams params = new RequestParams();
		params.put("id", appid);
		// The key is URL-encoded as UTF-8 before it goes into params, but the id is sent as given.
		params.put("key", URLEncoder.encode(appkey, "UTF-8"));
		String result = mHttpService.httpPost(INIT_URL, params);
		System.out.println(TAG + ":" + result);
		YWLoginReturnInfo ret = (YWLoginReturnInfo) JsonUtility.createStrongObjectFromJSON(
				ReflectionUtils.discoverType(YWLoginReturnInfo.class), result);
		System.out.println(TAG + ":" + ret);

		return ret;
	}

	/**
	 * 初始化app线程
	 * 
	 * @param appid
	 * @param appkey
	 */
	public void initAPPThread(final Context context, final String appid,
			final String appkey) {
		if (isInitingApp) {
			return;
		}

		isInitingApp = true;
		boolean isInitApp = ImageUtils.getStringKeyForBoolValueF(context,
				"yw_init_app");
		new Thread(new Runnable() {
			public void run() {
				YWLoginReturnInfo ret = null;
				try {
					ret = initApp(appid, appkey);
				} catch (Exception ex) {
					Log.e(TAG, "init app error:" + ex.getMessage());
				}

				isInitingApp = false;
				Message message = new Message();
				// Mapping: status 1 gives what 0 and stores true under "yw_init_app". Any other
				// status gives what -101. A null result, from an exception or a parse that
				// returned nothing, gives what -3 with "net error.".
				if (ret != null) {
					if (ret.getStatus() == 1) {
						message.what = 0;
						ImageUtils.setSharePreferences(context, "yw_init_app",
								true);
					} else {
						message.what = -101;
					}
					message.obj = ret.getDesc();
				} else {
					message.what = -3;
					message.obj = "net error.";
				}

				// When no listener is set, the outcome is dropped, and isInitingApp has already
				// been cleared.
				if (YWCallBackListener.mOnInitCompleteListener != null) {
					YWCallBackListener.mOnInitCompleteListener.sendMessage(message);
				}

			}
		}).start();
	}

}
