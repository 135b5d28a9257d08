/*
 * Sets up process-wide state when the app starts and keeps track of installed and updatable apps
 * for the rest of the code. onCreate records the device id, device type, screen size and version
 * name into statics, installs a crash logger and configures the image loader. About 100 ms later,
 * a background thread saves those values to preferences and registers a package broadcast
 * receiver. Package broadcasts update the shared installed-app map and the updatable list, then
 * notify weak-referenced install listeners through mHandler. getAppState and getUpdateAppState
 * combine that map with download-file checks to produce a status byte.
 */
package com.yw.store;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;
import com.yw.platform.utils.CommonFunctionUtils;
import com.yw.store.base.YWBasePath;
import com.yw.store.base.YWLogger;
import com.yw.store.bean.YWAppBean;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.common.CacheManager;
import com.yw.store.db.YWSettingProperties;
import com.yw.store.receiver.YWNetworkReceiver;
import com.yw.store.service.http.YWHttpManager;
import com.yw.store.service.httpclient.ApiClient;
import com.yw.store.service.manager.YWApkManager;
import com.yw.store.service.manager.YWNotificationManager;
import com.yw.store.utils.BaseFun;
import com.yw.store.utils.DialogHelper;
import com.yw.store.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * App入口，将一些全局Object放入application中。以下列出在此类中主要做的工作：<br>
 * 1、读取手机相关信息 <br>
 * 2、获取更新的list信息，以便绘制更新和对应的数字 <br>
 * 3、向服务器汇报此app的安装数字统计 <br>
 * 
 * <br>
 * 需要注意的一点是一些Manager必须挂在此类中的handler下面，例如： <br>
 * {@link YWHttpManager} <br>
 * {@link YWNotificationManager} <br>
 * 
 * 另外，此类存在于整个生命周期中，所以在使用的过程中必须注意oom。以下是一些易出错的地方: <br>
 * 1、application中只放一些静态对象，能不使用thread就不用。 <br>
 * 2、application中使用handler，不要在此handler中做复杂的操作，如果handler中使用线程，无论如何一定要 <br>
 * 使用静态内部类的方式。 <br>
 * 
 * @see {@link #registerOnApkInstallListener(com.yw.store.YWApplication.onApkInstallListener)}
 */
@SuppressLint("HandlerLeak")
public class YWApplication extends Application {

	/** apk安装完毕的监听 */
	protected static LinkedList<WeakReference<onApkInstallListener>> sOnApkInstallList = new LinkedList<WeakReference<onApkInstallListener>>();
	/**
	 * Called on mHandler's thread 300 ms after a package broadcast; isInstall is true for
	 * ACTION_PACKAGE_ADDED and false for ACTION_PACKAGE_REPLACED, and removals do not call it.
	 */
	public interface onApkInstallListener {
		void onApkInstall(String appId, boolean isInstall);
	}

	/**---------------------------------tag--------------------------------*/
	protected static final String TAG = "YWApplication";

	/**---------------------------------base value . public ----------------------------------**/
	public static YWApplication APPLICATION;

	// 当前app版本
	private static String APPVERSION;

	// 当前手机标识：
	// 1：手机
	// 2：PAD
	public static byte DEVICETYPE;

	// 分辨率
	private static String PIXELS;

	/**
	 * Filled in onCreate from BaseFun.getDeviceId, or from the local MAC address when that returns
	 * null; getDeviceId_2 reloads it from preferences if it is still null.
	 */
	private static String DEVICEID;

	// 启动时的time
	public static long sApplicationStartTime;

	public final static boolean IS_NEW_APP = true;

	/** 标记应用程序安装状况 */
	public static byte INSTALLSTATE;

	/**
	 * Set true after the first updateAppInfo call even when the setting suppressed the prompt, so
	 * the notification and toast appear at most once per process.
	 */
	private boolean isShowUPdatePrompt = false;

	// Key
	private static final String PHONE_INFO = "phone_info";
	/**
	 * These keys live in the "phone_info" preferences; savePhoneInfo writes them and readPhoneInfo
	 * reads them back with fallbacks.
	 */
	private static final String DEVICE_ID = "device_id";
	private static final String PHONE_PIXELS = "phone_pixel";
	private static final String APP_VERSION = "app_version";

	/**---------------------------------notice . public ----------------------------------**/
	public static boolean isNeedUpdateNewVersion = false;

	/**---------------------------------other . protected ----------------------------------**/
	protected YWNetworkReceiver mNetworkReceiver;
	/**
	 * Stays null until registerPackageReceiver runs on the delayed background thread, which is why
	 * unRegisterPackageReceiver checks for null.
	 */
	private YWPackageReceiver mPackageReceiver;
	private CacheManager mCacheManager;

	/**
	 * Created lazily on first use and not synchronized.
	 */
	public CacheManager getmCacheManager() {
		if (mCacheManager == null) {
			mCacheManager = new CacheManager(this);
		}
		return mCacheManager;
	}
	/**
	 * onCreate calls this only when a network connection is present.
	 */
	public void clearCache() {
		mCacheManager = getmCacheManager();
		mCacheManager.clearAppCache();
	}

	private boolean mGetUpdateAppInfoFailed;

	/**
	 * @category 更新本地已安装的app信息，然后保存到list中，
	 * @param list
	 */
	public synchronized void setUpdateAppInfoList(List<Map<String, Object>> list) {
		// A null list is ignored and the previous list stays in place. Each entry's "appBundleId"
		// is looked up in the installed map, and a match is flagged updateAble. Entries with no
		// installed match are logged but still kept, so with 3 entries of which 2 are installed,
		// getUpdateCount returns 3.
		if (list != null) {
			Map<String, YWAppBean> appMap = getAllInstallAppInfoMap();
			YWLogger.i(TAG, "appMap size:" + appMap.size());
			int size = list.size();
			// This is a shallow copy: it holds the same map objects, but later changes to the
			// caller's list structure do not reach mUpdateAppInfoList.
			List<Map<String, Object>> cloneList = new ArrayList<Map<String, Object>>(size);
			for (int i = 0; i < size; i++) {
				Map<String, Object> map = list.get(i);
				cloneList.add(map);
				Object packageName = map.get("appBundleId");
				YWAppBean ppAppBean = appMap.get(packageName);
				if (ppAppBean != null) {
					ppAppBean.updateAble = true;
				} else {

					YWLogger.e(TAG, "setUpdateAppInfoList erro on position:" + i + ",packageName:" + packageName);
				}
			}
			mUpdateAppInfoList = cloneList;
			if (mGetUpdateAppInfoFailed) {
			}
		}
	}

	/**
	 * Created while the Application object is constructed, so messages run on that thread; it
	 * drives the update prompt, installed-map replacement and loading results.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Message 22 carries the updatable list; storing it and then scheduling 33 lets the
			// prompt wait for the main screen.
			case 22:
				setUpdateAppInfoList((List<Map<String, Object>>) msg.obj);
				sendEmptyMessageDelayed(33, 100);
				break;
			// Polls every 100 ms, without a retry limit, until MainTabActivity.YWMAINACTIVITY is
			// set, so the prompt is never raised before the main activity exists.
			case 33:
				if (MainTabActivity.YWMAINACTIVITY == null) {
					sendEmptyMessageDelayed(33, 100);
				} else {
					int count = getUpdateCount();
					if (count > 0) {
						updateAppInfo(count);
					} else if (count < 0) {
						getUpdateAppInfoFailed();
					}
				}
				break;
			// Replaces the whole installed map; updateAble flags on the old beans survive only if
			// the new map carries them.
			case 58:
				setAllInstallAppInfoMap((Map<String, YWAppBean>) msg.obj);
				break;
			// Messages 5 and 4 are re-posted as message 37, with arg1 recording which of them they
			// came from.
			case 5:
				handleLoadingError((YWViewInfo) msg.obj);
				break;
			case 4:
				handleFirstCompleteLoading((YWViewInfo) msg.obj);
				break;
			default:
				break;
			}
		};
	};

	protected List<Map<String, Object>> mUpdateAppInfoList;

	private static int sScreenWidth = 0;
	/**
	 * Prompts only when the user setting allows it and no prompt has been shown yet; with count 3,
	 * the format string receives 3.
	 */
	private void updateAppInfo(int count) {
		if (YWSettingProperties.getInstance(this).getUpdatePromptState() && !isShowUPdatePrompt) {
			String msg = String.format(getString(R.string.app_list_update_prompt), count);
			YWNotificationManager.sendOneShotNotification(getApplicationContext(), msg);
			DialogHelper.showShortToast(this, msg);
		}
		isShowUPdatePrompt = true;
		mGetUpdateAppInfoFailed = false;
	}

	/**
	 * A one-shot handoff between callers: getTempCacheObject returns the value and clears it, so a
	 * second call returns null.
	 */
	protected Object mObjectTempCache = null;

	public Object getTempCacheObject() {
		Object tempCache = mObjectTempCache;
		mObjectTempCache = null;
		return tempCache;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// The HTTP manager decides whether anything needs flushing.
		YWHttpManager.getInstance().flushCacheIfNeed();
	}

	/**
	 * Only eventId 0 is forwarded, after a 100 ms delay; any other id is just logged.
	 */
	protected void handleLoadingError(YWViewInfo info) {
		switch (info.eventId) {
		case 0:
			Message msg = Message.obtain();
			msg.obj = info;
			msg.arg1 = 5;
			msg.what = 37;
			mHandler.sendMessageDelayed(msg, 100);
			break;
		default:
			YWLogger.e(TAG, "handleLoadingError occur error, haven't this evenId:" + (int) info.eventId);
			break;
		}
	}

	protected void handleFirstCompleteLoading(YWViewInfo info) {
		switch (info.eventId) {
		case 0:
			Message msg = Message.obtain();
			msg.obj = info;
			msg.arg1 = 4;
			msg.what = 37;
			mHandler.sendMessageDelayed(msg, 100);
			break;
		default:
			YWLogger.e(TAG, "handleFirstCompleteLoading occur error, haven't this evenId:" + (int) info.eventId);
			break;
		}
	}

	public void setTempCacheObject(Object obj) {
		this.mObjectTempCache = obj;
	}

	/**
	 * 只有当count等于0时才会操作list将其清除
	 * 
	 * @param count
	 */
	public void setUpdateCount(int count) {
		// Any count other than 0 is ignored. Clearing works in place on the shared list, so anyone
		// holding the reference from getUpdateAppInfoList sees it empty.
		if (count == 0) {
			if (mUpdateAppInfoList != null) {
				mUpdateAppInfoList.clear();
			}
		}
	}

	/**
	 * Counts every stored entry, including those with no installed match, and reads without the
	 * lock used by the setter.
	 */
	public int getUpdateCount() {
		return mUpdateAppInfoList == null ? 0 : mUpdateAppInfoList.size();
	}

	/**
	 * 获取已经保存好的可更新的app的list, 单一线程获取，Application中只负责分发，不负责内容
	 * 
	 * @return 返回内部已经保存好的List,是一个引用,注意要避免修改此List,如果要修改先拷贝一份出来
	 */
	public synchronized List<Map<String, Object>> getUpdateAppInfoList() {
		// Returns the live list. removeUpdateApk, UpdateListByVersion and
		// removeAppBeanFromUpdateList remove from it in place. It is null until a non-null list
		// reaches setUpdateAppInfoList.
		return mUpdateAppInfoList;
	}

	/**
	 * Maps the id given to installApk to the apk path; the package receiver looks entries up by
	 * package name, so only ids equal to the package name are ever matched and cleaned up.
	 */
	protected Map<String, Object> mInstallingList = null;

	/**
	 * 所有已安装apk信息，用于校验是否已安装，和获取安装的版本信息
	 */
	protected static Map<String, YWAppBean> mAppMap = null;

	/**
	 * 事实上这里是一个单例，不要多线程操作. 使用过程中不需要进行Lock等操作。
	 * 
	 * @return
	 */
	public static synchronized Map<String, YWAppBean> getAllInstallAppInfoMap() {
		// After setAllInstallAppInfoMap(null), the next call here creates a fresh empty map.
		if (mAppMap == null) {
			mAppMap = new HashMap<String, YWAppBean>();
		}
		return mAppMap;
	}

	public static synchronized void setAllInstallAppInfoMap(Map<String, YWAppBean> map) {
		mAppMap = map;
	}

	/**
	 * 获取正在安装的列表，此列表中为正在安装程序,包名和相应在手机中存在的地址
	 * 
	 * @return
	 */
	public Map<String, Object> getInstallingList() {
		// Lazy and unsynchronized, yet touched both by installApk and by the package receiver.
		if (mInstallingList == null)
			mInstallingList = new HashMap<String, Object>();
		return mInstallingList;
	}

	/**
	 * 判断当前设备是手机还是平板
	 * 判断代码依据： 屏幕尺寸是否>=6英寸，如果是则认为是平板，否则为手机
	 * 
	 * @return 平板返回 True,手机返回 False
	 */
	private boolean isPad() {
		// Also stores "width*height" in PIXELS and the width in sScreenWidth. The diagonal in
		// inches is sqrt(w²+h²)/(160*density): 1080x1920 at density 3 gives about 2203/480 ≈ 4.6
		// (phone), while 800x1280 at density 1 gives about 1509/160 ≈ 9.4 (pad).
		DisplayMetrics dm = getResources().getDisplayMetrics();
		PIXELS = new String((dm.widthPixels + "*" + dm.heightPixels).getBytes());

		sScreenWidth = dm.widthPixels;
		// compute the screen size
		double x = Math.pow(dm.widthPixels, 2);
		double y = Math.pow(dm.heightPixels, 2);
		double screenInches = Math.sqrt(x + y) / (160 * dm.density);

		// 小于6寸当手机处理
		if (screenInches < 6) {
			return false;
		}
		return true;
	}

	/**
	 * Before isPad has run, parses the width from the saved "width*height" string. The fallback
	 * "default" has no '*', so substring throws, the width stays 0, and the next call tries again.
	 */
	public static int getScreenWidth() {
		if (sScreenWidth != 0) {
			return sScreenWidth;
		}
		String pixels = getPhonePixel();
		Integer width = 0;
		try {
			width = Integer.valueOf(pixels.substring(0, pixels.indexOf("*")));
		} catch (Exception e) {
			YWLogger.w(TAG, e);
		}
		sScreenWidth = width;
		return width;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first because readPhoneInfo and other static helpers reach the context through
		// APPLICATION.
		APPLICATION = this;
		sApplicationStartTime = System.currentTimeMillis();
		YWHttpManager.getInstance().getImageLoader();
		// The id, version and pixel values are stored as copies made from the strings' bytes.
		String devIdValue = BaseFun.getDeviceId(getApplicationContext());
		if (devIdValue == null) {
			DEVICEID = new String(BaseFun.getLocalMacAddress(getApplicationContext()).getBytes());
		} else {
			DEVICEID = new String(devIdValue.getBytes());
		}
		// 1 means phone and 2 means pad, as decided by isPad's 6-inch threshold.
		DEVICETYPE = 1;
		if (isPad()) {
			DEVICETYPE = 2;
		}
		APPVERSION = new String(BaseFun.getVersionName(getApplicationContext()).getBytes());
		sApplicationStarted = 1;

		/** 保存手机相关信息并注册安装包广播 */
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				new Thread() {
					@Override
					public void run() {
						savePhoneInfo();
						registerPackageReceiver();
					}
				}.start();
			}
		}, 100);

		/** 捕获系统未捕获的异常 */
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, final Throwable ex) {
				FileOutputStream fos = null;
				try {
					YWLogger.w(TAG, "the thread name of " + thread.getName() + " killed by exception", ex);
					if (thread.getName().contains("main") || ex instanceof Error) {
						StackTraceElement[] stackTrace = ex.getStackTrace();

						File dirIndex = new File(YWBasePath.EXCEPTION_DIR);
						if (!dirIndex.exists()) {
							dirIndex.mkdirs();
						}

						File file = new File(dirIndex, "errorlog.txt");
						// A log over 1024*1024*1024 bytes (1 GiB) is deleted and recreated empty
						// before the new entry is appended.
						if (file.length() > 1024 * 1024 * 1024) {
							file.delete();
							try {
								file.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (!file.exists()) {
							file.createNewFile();
						}
						// Opened in append mode, so entries from earlier crashes are kept.
						fos = new FileOutputStream(file, true);
						fos.write(("================" + new Date().toString()).getBytes());
						fos.write("\n".getBytes());
						fos.write((ex.toString() + "\n").getBytes());
						for (int i = 0; i < stackTrace.length; i++) {
							fos.write(("\t" + stackTrace[i].toString() + "\n").getBytes());
						}
						fos.write("\n".getBytes());
						fos.flush();
					} else {
						YWLogger.i(TAG, "don't handle this error");
						return;
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// The condition is repeated here so that the early return for other threads
					// also skips the kill; for the handled cases the kill runs even if writing the
					// log failed.
					if (thread.getName().contains("main") || ex instanceof Error) {
						YWLogger.i(TAG, "handle this error");
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);
					}
				}
			}
		});

		// 清除cookie
		ApiClient.setCookie(this, "");
		// 检查当前有无网络
		if (CommonFunctionUtils.checkNetWork(this)) {
			// 清除软件缓存
			clearCache();
		}

		// Uses the application context, so the image loader never holds an activity.
		initImageLoader(getApplicationContext());

		// Empties the saved-photo directory on a background thread at every start.
		new Thread(new Runnable() {

			@Override
			public void run() {
				FileUtils.deleteSubFile(YWBasePath.SAVE_PHOTO_DIR);
			}
		}).start();

		// Turns off the analytics SDK's automatic activity-duration tracking.
		MobclickAgent.openActivityDurationTrack(false);
	}

	/**
	 * Set to 1 in onCreate.
	 */
	public static byte sApplicationStarted = 0;

	/** 是否从welcome Activity第一次进入 */
	public static byte sFromWelcomeStarted = 0;

	/** 保存手机相关信息 */
	public void savePhoneInfo() {
		// commit writes synchronously, which is acceptable because onCreate runs this on a
		// background thread.
		SharedPreferences sp = getSharedPreferences(PHONE_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(DEVICE_ID, DEVICEID);
		editor.putString(PHONE_PIXELS, PIXELS);
		editor.putString(APP_VERSION, APPVERSION);
		editor.commit();
	}
	/**
	 * Used only when a static is still null; keys never saved fall back to "default", "default"
	 * and "1.0".
	 */
	private static void readPhoneInfo() {
		SharedPreferences sp = APPLICATION.getSharedPreferences(PHONE_INFO, Context.MODE_PRIVATE);
		DEVICEID = sp.getString(DEVICE_ID, "default");
		PIXELS = sp.getString(PHONE_PIXELS, "default");
		APPVERSION = sp.getString(APP_VERSION, "1.0");
	}

	/**
	 * Falls back to the saved value when onCreate has not filled APPVERSION.
	 */
	public static String getAppVersion() {
		if (APPVERSION == null) {
			readPhoneInfo();
		}
		return APPVERSION;
	}
	/**
	 * Logs the id on every call.
	 */
	public static String getDeviceId_2() {
		if (DEVICEID == null) {
			readPhoneInfo();
		}
		YWLogger.i(TAG, "deviceId:" + DEVICEID);
		return DEVICEID;
	}
	/**
	 * The value is the "width*height" string that getScreenWidth parses.
	 */
	public static String getPhonePixel() {
		if (PIXELS == null) {
			readPhoneInfo();
		}
		return PIXELS;
	}

	/**
	 * @category 在AppContainer中需要调用的方法，主要用来生成appContainer中的文字说明
	 * @category 已安装且可更新的app由getUpdateAppState给出状态
	 * @param appBundleId
	 * @param appDownloadUrl
	 * @return
	 */
	public static byte getAppState(String appBundleId, String appDownloadUrl) {
		// Returns 0 for empty input or no activity, 1 when downloading, 2 when paused, 3 when
		// downloaded, and 4 when installed but not updatable; an updatable app is delegated. The
		// checks run in downloaded, paused, downloading order, so the first match wins. For
		// example, a package that is not installed but has a finished file returns 3.
		if (TextUtils.isEmpty(appBundleId) || TextUtils.isEmpty(appDownloadUrl)) {
			return 0;
		}

		byte state = 0;
		YWAppBean ppAppBean = getAllInstallAppInfoMap().get(appBundleId);
		if (ppAppBean == null) {

			if (YWApkManager.checkFileIfDownloaded(appDownloadUrl)) {
				state = 3;
			} else if (YWApkManager.checkFileIfPauseDownload(appDownloadUrl)) {
				state = 2;
			} else if (YWApkManager.checkFileIfDownloadeding(appDownloadUrl)) {
				state = 1;
			}
		} else {
			if (ppAppBean.updateAble) {
				state = getUpdateAppState(appBundleId, appDownloadUrl);
			} else {
				state = 4;
			}
		}
		YWLogger.i(TAG, "getAppState:" + state + "|packageName:" + appBundleId + "|url:" + appDownloadUrl);
		return state;
	}

	/**
	 * @category 人类所理解的状态 所调,此位置要注意区分getAppState方法
	 * @param appBundleId
	 * @param appDownloadUrl
	 * @return
	 */
	public static byte getUpdateAppState(String appBundleId, String appDownloadUrl) {
		// Passes false, so only the bean's own updateAble flag decides.
		return getUpdateAppState(appBundleId, appDownloadUrl, false);
	}

	/**
	 * @category 人类所理解的状态 所调,此位置要注意区分getAppState方法
	 * @param appBundleId
	 * @param appDownloadUrl
	 * @param updateAble
	 * @return
	 */
	public static byte getUpdateAppState(String appBundleId, String appDownloadUrl, boolean updateAble) {
		// Returns 6 when the app is not installed or not updatable; otherwise 3, 2 or 1 by the
		// same file checks, or 5 when no file exists yet. Passing updateAble=true treats any
		// installed app as updatable.
		byte updateState = 6;
		YWAppBean ppAppBean = getAllInstallAppInfoMap().get(appBundleId);
		if (ppAppBean != null && (updateAble || ppAppBean.updateAble)) {

			if (YWApkManager.checkFileIfDownloaded(appDownloadUrl)) {
				updateState = 3;
			} else if (YWApkManager.checkFileIfPauseDownload(appDownloadUrl)) {
				updateState = 2;
			} else if (YWApkManager.checkFileIfDownloadeding(appDownloadUrl)) {
				updateState = 1;
			} else {
				updateState = 5;
			}
		} else {
			updateState = 6;
		}

		return updateState;
	}

	/**
	 * The "package" data scheme is needed because these broadcasts carry package: URIs; without it
	 * the filter would not match them.
	 */
	public void registerPackageReceiver() {
		mPackageReceiver = new YWPackageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		registerReceiver(mPackageReceiver, filter);
	}

	public void unRegisterPackageReceiver() {
		if (mPackageReceiver != null) {
			unregisterReceiver(mPackageReceiver);
		}
	}

	/**
	 * An inner class, so it can use mHandler and the installing list of the enclosing application.
	 */
	class YWPackageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String data = intent.getDataString();
			// Strips the scheme: "package:com.example.app" becomes "com.example.app".
			data = data.substring(data.indexOf(':') + 1);
			YWLogger.d(TAG, "onReceive action:" + action + ".data:" + data);
			if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				YWAppBean appInfo = YWApkManager.queryAppInfo(context, data);

				YWLogger.i(TAG, "added :" + appInfo);
				getAllInstallAppInfoMap().put(data, appInfo);
				callApkInstall(mHandler, data, true);
			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
				// A removal drops the package from the map and, if it was flagged, from the update
				// list. It then returns early, so no listener is notified and no installing entry
				// is cleaned up.
				YWAppBean oldApp = getAllInstallAppInfoMap().remove(data);
				if (oldApp != null && oldApp.updateAble) {
					removeAppBeanFromUpdateList(data);
				}
				return;
			} else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
				// For a flagged app, the new versionCode is compared with the update-list entry.
				// If the list had 12 and 12 is now installed, the entry is removed and the flag
				// cleared; if 11 is installed, both stay.
				YWAppBean oldApp = getAllInstallAppInfoMap().get(data);
				if (oldApp != null && oldApp.updateAble) {
					YWAppBean info = YWApkManager.queryAppInfo(context, data);
					if (info == null) {

						// Returning here also skips the listener notice and the installing-list
						// cleanup.
						return;
					}
					if (UpdateListByVersion(data, info.versionCode)) {
						oldApp.updateAble = false;
					}
				}
				callApkInstall(mHandler, data, false);
			} else {
				YWLogger.i(TAG, "onReceive can't handle this action:" + action);
				return;
			}

			// Only installs started through installApk have an entry. Removing the entry first
			// makes the apk deletion (unless the keep setting is on) and the server report happen
			// once per install.
			Object fileTag = getInstallingList().get(data);
			if (fileTag != null) {
				getInstallingList().remove(data);
				YWSettingProperties prop = YWSettingProperties.getInstance(getApplicationContext());
				boolean keepApk = prop.getInstallKeepPackage();
				YWLogger.i(TAG, "keep apk:" + keepApk);
				if (!keepApk) {
					String apkPath = (String) fileTag;
					File file = new File(apkPath);
					if (file.exists()) {
						file.delete();
					}
				}
				// 安装成功，移除后上报后台
				YWHttpManager.getInstance().sendInstallCountToServer(data,
						YWSettingProperties.getInstance(context).getTokenKey());
			}
		}
	}

	/**
	 * If the list is null, it is only created and nothing is notified. Otherwise the loop runs 300
	 * ms later on the given handler; cleared references and listeners that throw are removed, and
	 * i-- keeps the next element from being skipped.
	 */
	public static void callApkInstall(Handler mHandler, final String packageName, final boolean added) {
		if (sOnApkInstallList == null) {
			sOnApkInstallList = new LinkedList<WeakReference<onApkInstallListener>>();
		} else {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < sOnApkInstallList.size(); i++) {
						WeakReference<onApkInstallListener> listenerWeak = sOnApkInstallList.get(i);
						onApkInstallListener listener = listenerWeak.get();
						if (listener == null) {
							sOnApkInstallList.remove(i);
							i--;
							continue;
						}
						try {
							listener.onApkInstall(packageName, added);
						} catch (Exception e) {
							YWLogger.e(TAG, e + "");
							e.printStackTrace();
							sOnApkInstallList.remove(i);
							i--;
						}
					}
				}
			}, 300);
		}
	}

	/**
	 * The first entry with the package decides the result. A missing "appVersionCode" counts as 0,
	 * so such an entry is always removed; the method returns true only when it removed something.
	 */
	private boolean UpdateListByVersion(String packageName, int version) {
		if (packageName == null) {
			return false;
		}
		List<Map<String, Object>> list = getUpdateAppInfoList();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			if (packageName.equals(list.get(i).get("appBundleId"))) {
				Integer integer = (Integer) list.get(i).get("appVersionCode");
				int versionCode = integer == null ? 0 : integer;
				if (versionCode <= version) {
					list.remove(i);
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Removes only the first matching entry and leaves the bean's updateAble flag alone; returning
	 * right after the removal keeps the cached size valid.
	 */
	public boolean removeAppBeanFromUpdateList(String packageName) {
		List<Map<String, Object>> list = getUpdateAppInfoList();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			if (packageName.equals(list.get(i).get("appBundleId"))) {
				list.remove(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * An empty path returns false. An apk that fails the check is deleted, a toast is posted on
	 * mHandler, and false is returned. Otherwise the listener is registered, id→path is recorded
	 * before the install starts so the package receiver can find it, and YWApkManager's result is
	 * returned.
	 */
	public boolean installApk(onApkInstallListener listener, String id, String filePath, String fileName) {
		if (filePath == null || "".equals(filePath)) {
			return false;
		}
		boolean reValue = false;
		final File file = new File(filePath);
		if (!YWApkManager.checkApkInvalidate(getPackageManager(), filePath)) {
			if (file.exists()) {
				file.delete();
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), "apk文件错误", Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			if (listener != null) {
				registerOnApkInstallListener(listener);
			}
			getInstallingList().put(id, filePath); 
			reValue = YWApkManager.installApk(getApplicationContext(), file, fileName, mHandler);
		}

		return reValue;
	}

	/**
	 * Duplicates are detected by identity. Only a weak reference is stored, so the caller must
	 * keep the listener alive or it is dropped the next time callApkInstall runs.
	 */
	public static void registerOnApkInstallListener(onApkInstallListener listener) {
		if (sOnApkInstallList == null) {
			sOnApkInstallList = new LinkedList<WeakReference<onApkInstallListener>>();
		}
		for (WeakReference<onApkInstallListener> ref : sOnApkInstallList) {
			if (ref.get() == listener) {
				return;
			}
		}
		sOnApkInstallList.add(new WeakReference<onApkInstallListener>(listener));
	}

	public void getUpdateAppInfoFailed() {
		mGetUpdateAppInfoFailed = true;
	}

	/**
	 * After removing the first matching entry, the bean is marked ignoreUpdate and not updateAble,
	 * so getAppState then reports 4 for it.
	 */
	public void removeUpdateApk(String label) {
		List<Map<String, Object>> appList = getUpdateAppInfoList();
		int size = appList.size();
		for (int i = 0; i < size; i++) {
			Object obj;
			if (label.equals((obj = appList.get(i).get("appBundleId")))) {
				appList.remove(i);
				Map<String, YWAppBean> mInstalledAppMap = getAllInstallAppInfoMap();
				YWAppBean ppAppBean = mInstalledAppMap.get(obj);
				// ignoreUpdate标记此APPbean是否为被用户忽略了更新
				if (ppAppBean != null) {
					ppAppBean.ignoreUpdate = true;
					ppAppBean.updateAble = false;
				}
				break;
			}
		}
	}

	/**
	 * Gives the HTTP manager this handler together with the installed-app map; message 22 on that
	 * handler is where an updatable list is accepted.
	 */
	public void startGetUpdateAppInfo(HashMap<String, YWAppBean> appMap) {
		YWHttpManager.getInstance().getUpdateCountFromHttp(mHandler, appMap);
	}

	/**
	 * True when the device API level is at least VersionCode; for example, 11 on API 19 gives
	 * true.
	 */
	public static boolean isMethodsCompat(int VersionCode) {
		int currentVersion = Build.VERSION.SDK_INT;
		return currentVersion >= VersionCode;
	}

	/**
	 * Reads the full property set through AppConfig on every call.
	 */
	public boolean containsProperty(String key) {
		Properties props = getProperties();
		return props.containsKey(key);
	}

	public void setProperties(Properties ps) {
		AppConfig.getAppConfig(this).set(ps);
	}

	public Properties getProperties() {
		return AppConfig.getAppConfig(this).get();
	}

	public void setProperty(String key, String value) {
		AppConfig.getAppConfig(this).set(key, value);
	}

	public String getProperty(String key) {
		return AppConfig.getAppConfig(this).get(key);
	}

	public void removeProperty(String... key) {
		AppConfig.getAppConfig(this).remove(key);
	}

	/**
	 * Registers at most once until unRegisterNetworkReceiver clears the field, after which
	 * registering again is possible.
	 */
	public void registerNetworkReceiver() {
		if (mNetworkReceiver == null) {
			mNetworkReceiver = new YWNetworkReceiver();
			registerReceiver(mNetworkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
		}
	}
	public void unRegisterNetworkReceiver() {
		if (mNetworkReceiver != null) {
			unregisterReceiver(mNetworkReceiver);
			mNetworkReceiver = null;
		}
	}

	/**
	 * 初始化图片加载
	 * 
	 * @param context
	 */
	public static void initImageLoader(Context context) {
		// Sets a disk cache in CACHEROOTPATH capped at 50*1024*1024 = 52,428,800 bytes, with MD5
		// file names. The memory cache is a quarter of the memory class, so a 64 MB class gives
		// 16,777,216 bytes. LIFO order loads the newest requests first, using 4 threads at
		// priority NORM_PRIORITY-2 = 3.
		DiscCacheAware discCache = new TotalSizeLimitedDiscCache(new File(YWBasePath.CACHEROOTPATH),
				new Md5FileNameGenerator(), 50 * 1024 * 1024);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator())
				.discCache(discCache).threadPoolSize(4)
				.memoryCacheSize(Math.round(0.25f * getMemoryClass(context) * 1024 * 1024)) // 设置允许缓存的内存
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * The per-app heap limit in megabytes, which is why initImageLoader multiplies by 1024*1024.
	 */
	private static int getMemoryClass(Context context) {
		return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
	}

}
