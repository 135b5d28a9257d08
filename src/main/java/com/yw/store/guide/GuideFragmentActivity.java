/*
 * Shows a start page over a pager of guide images, requests an ad with mHandler as the reply
 * target, and arms a 5 s timeout on the same handler. Whichever of the ad reply or the timeout is
 * handled first calls checkGuide, and isTimeOut stops the other from doing it again. An ad reply
 * that comes first loads the image and delays checkGuide by 2 s. checkGuide either opens
 * MainTabActivity or hides the start page to reveal the guide, whose last page later calls
 * setGuided. initSDK starts the platform SDK apart from this flow.
 */
package com.yw.store.guide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.yw.platform.YWCallBackListener;
import com.yw.platform.YWPlatform;
import com.yw.platform.base.model.YWAppInfo;
import com.yw.store.MainTabActivity;
import com.yw.store.R;
import com.yw.store.base.YWLogger;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.indicator.CirclePageIndicator;
import com.yw.store.service.http.YWHttpManager;
import com.yw.store.utils.ImageUtils;
import com.yw.store.utils.SwitchActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Splash and guide screen: asks for an ad image, then 2 s after the ad reply arrives, or 5 s after
 * the request if no reply comes first, opens MainTabActivity, or on the first start the guide pages.
 */
public class GuideFragmentActivity extends FragmentActivity {
	private static final String TAG = "GuideFragmentActivity";
	private static final String GUIDE_KEY = "is_guide";
	GuideImageAdapter mAdapter;
	ViewPager mPager;
	CirclePageIndicator mIndicator;
	RelativeLayout mStartPage;
	private ImageView mStartPhoto;
	/**
	 * Sent with the ad request; dowloadOpenPhoto fills in its tag and key.
	 */
	private YWViewInfo mADInfo = null;
	protected List<Map<String, Object>> mADDataList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_activity);
		mAdapter = new GuideImageAdapter(getSupportFragmentManager(),this);
		mPager = (ViewPager) findViewById(R.id.guide_pager);
		mPager.setAdapter(mAdapter);
		mIndicator = (CirclePageIndicator) findViewById(R.id.guide_indicator);
		mIndicator.setViewPager(mPager);
		mPager.setCurrentItem(0);
		// The radius is dp times density, so 10 becomes 20 px on a density-2.0 screen.
		final float density = getResources().getDisplayMetrics().density;
		mIndicator.setRadius(10*density);
		// Unselected dots use the fill's RGB with alpha 0x88 instead of 0xFF, so they draw
		// translucent.
		mIndicator.setPageColor(0x88FF9000);
		mIndicator.setFillColor(0xFFFF9000);
		mStartPage = (RelativeLayout)findViewById(R.id.start_page_layout);
		mStartPhoto = (ImageView) findViewById(R.id.start_page_photo);
		mADInfo = new YWViewInfo();
		mADInfo.Loaded = false;
		mADInfo.dataList = new ArrayList<Map<String, Object>>();
		// The request and its timeout are both armed here, and mHandler runs on the main thread,
		// so neither reply nor timeout is handled before onCreate returns.
		dowloadOpenPhoto();
		initSDK(this); 	
	}
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			// Marks the timeout as taken so that a late ad reply is ignored.
			isTimeOut = true;
			checkGuide();
		}
	};
	private boolean isTimeOut = false;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			YWViewInfo viewInfo = null;
			if (msg.obj instanceof YWViewInfo) {
				viewInfo = (YWViewInfo) msg.obj;
			}
			switch (msg.what) {
			// 30 is the tag set on mADInfo in dowloadOpenPhoto. Any other message (32: no ad) goes
			// straight to checkGuide, unless the timeout already did.
			case 30:
				if (!isTimeOut) {
					mADDataList = viewInfo.dataList;
	 				YWHttpManager.getInstance().getImageLoader()
							.loadAD((String)mADDataList.get(0).get("adImageUrl"), mStartPhoto, this);
					// Cancels the 5 s timeout so that only the 2 s runnable below reaches
					// checkGuide.
					mHandler.removeCallbacks(mRunnable);
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							checkGuide();
						}
					}, 2000L);
				}
				break;
			default:
				if (!isTimeOut) {
					mHandler.removeCallbacks(mRunnable);
					checkGuide();
				}
				break;
			}
		};
	};
	
	
	private void checkGuide(){
		// A stored true means the guide was finished before, so it is skipped. Otherwise hiding
		// the start page reveals mPager beneath it.
		if (ImageUtils.getStringKeyForBoolValueF(this, GUIDE_KEY)) {
			SwitchActivity.startSecondLevelActivity(this, MainTabActivity.class);
		} else {
			mStartPage.setVisibility(View.GONE);
		}
    }
	
	public void setGuided(){
		ImageUtils.setSharePreferences(this,GUIDE_KEY, true);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();	
		// Once another activity covers this screen, it is finished and does not come back.
		finish();
	}

	@Override
	protected void onDestroy() {
		// Blocks any late ad reply and drops pending runnables, including the 2 s delay, before
		// the guide bitmaps are recycled.
		isTimeOut = true;
		mHandler.removeCallbacksAndMessages(null);
		mAdapter.destory();
		super.onDestroy();
	}
	//广告页图片下载
	private void dowloadOpenPhoto(){
		mADInfo.tag = 30;
		mADInfo.key = "y_flash";
		YWHttpManager.getInstance().getADDataFromHttp(mADInfo, mHandler);
		// Reset before the timeout is armed so that a reply can still win the race.
		isTimeOut = false;
		// 超时后直接进入主界面
		mHandler.postDelayed(mRunnable, 5*1000L);
	}
	
	public static void initSDK(final Context context) {
		YWPlatform SDK = YWPlatform.getInstance();
		YWAppInfo appInfo = new YWAppInfo();
		appInfo.setCtx(context.getApplicationContext());
		appInfo.setAppId("YOUR_APP_ID");
		appInfo.setAppKey("YOUR_APP_KEY");
		SDK.ywInital(appInfo, new YWCallBackListener.OnInitCompleteListener() {
			@Override
			public void onComplete(int code, String desc) {
				YWLogger.i(TAG, "initSDK end:code =" + code + "|desc=" + desc);
				// Codes -101 and -3 each start another initialization with the same context; every
				// other code is only logged.
				switch (code) {
				case -101:
				case -3:
					// 自动重试初始化
					initSDK(context);
					break;
				default:
					break;
				}
			}
		});

		SDK.ywSetOnExitPlatform(new YWCallBackListener.OnExitPlatformListener() {
			@Override
			public void onExitPlatform() {
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so the splash and guide cannot be dismissed with it; other keys get
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
