/*
 * Shows an app's details screen. The caller fills the static mData map before launch; initRes
 * parses the app id, name and category from it, and initOnCreate wires a tabbed ViewPager fed the
 * same map. The inherited first load sends a detail request through YWHttpManager with this
 * activity's handler, and completeLoading stores the parsed YWDetailDataInfo and puts in the top
 * fragment. The collect button asks the server to add or remove a favourite and flips its selected
 * state only when the reply code arrives. The review button opens ReviewActivity, and a positive
 * result marks the review tab for refresh.
 */
package com.yw.store.fragactivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.yw.platform.YWPlatform;
import com.yw.store.R;
import com.yw.store.activity.ReviewActivity;
import com.yw.store.adapter.YWDetailsAdapter;
import com.yw.store.adapter.YWDetailsImagesAdapter;
import com.yw.store.base.YWLogger;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.fragactivity.fragment.APPDetailsTopFragment;
import com.yw.store.fragactivity.fragment.AppReviewFragment;
import com.yw.store.indicator.DetailTabPageIndicator;
import com.yw.store.service.http.YWHttpManager;
import com.yw.store.service.http.runnable.YWDetailDataInfo;
import com.yw.store.utils.DialogHelper;
import com.yw.store.widget.DetalisImageContentLayout;

import java.util.List;
import java.util.Map;

public class AppDetailsActivity extends AppHttpBaseActivity implements
		View.OnClickListener {

	private static final String TAG = "AppDetailsActivity";
	private YWDetailsAdapter mAdapter;

	private ViewPager mViewPager;

	private DetailTabPageIndicator mIndicator;
	private ImageView mCollectBtn;
	private ImageView mReviewBtn;

	private int mAppId = 0;
	private String mAppName = "";

	private short mAppCategoryId = 0;

	private Button mDetailsFooterBtn;

	private YWDetailDataInfo mDetailsInfo;

	/**
	 * Must be filled before this activity is created, because initRes reads appId, appName and
	 * appCategoryId from it inside onCreate. A null map, or a missing or non-numeric appId, throws
	 * during creation. Being static, one map serves every instance.
	 */
	public static Map<String, Object> mData;

	/**
	 * The layout id has to be set here, before BaseExtraFragmentActivity.onCreate inflates
	 * mLayoutId.
	 */
	public AppDetailsActivity() {
		super();
		mLayoutId = R.layout.app_details_frame;
	}

	public YWDetailDataInfo getDetailsInfo() {
		return mDetailsInfo;
	}

	public void setDetailsInfo(YWDetailDataInfo info) {
		this.mDetailsInfo = info;
	}

	@Override
	protected void initBase() {
		mTitle = getString(R.string.details);
	}

	@Override
	public void initRes() {
		// Runs from AppHttpBaseActivity.init before mInfo exists, so only this class's own fields
		// are set. appId is stored as text and parsed, e.g. "1024" becomes 1024.
		mAppId = Integer.parseInt((String) mData.get("appId"));
		mAppName = (String) mData.get("appName");
		String str = (String) mData.get("appCategoryId");
		// An empty or missing category leaves mAppCategoryId at 0. Any other text must parse as a
		// short: "7" gives 7, while "40000" throws NumberFormatException.
		if (!TextUtils.isEmpty(str)) {
			mAppCategoryId = Short.parseShort(str);
		}

	}

	@Override
	public void initOnCreate() {
		this.mViewPager = (ViewPager) findViewById(R.id.details_viewpager);
		this.mIndicator = (DetailTabPageIndicator) findViewById(R.id.details_indicator);
		this.mAdapter = new YWDetailsAdapter(this,
				getSupportFragmentManager());
		// The adapter receives the same static map that initRes parsed.
		this.mAdapter.setData(mData);
		this.mViewPager.setAdapter(mAdapter);
		this.mIndicator.setViewPager(mViewPager);
		this.mCollectBtn = (ImageView) findViewById(R.id.details_collection_btn);
		this.mReviewBtn = (ImageView) findViewById(R.id.details_review_btn);
		this.mCollectBtn.setOnClickListener(this);
		this.mReviewBtn.setOnClickListener(this);
		// The footer button gets no listener here; it is handed to the top fragment once the
		// details arrive.
		this.mDetailsFooterBtn = (Button) findViewById(R.id.details_footer_btn);
	}

	@Override
	public void processLoading() {
		// Fills the shared request with the values parsed in initRes. Tag 4 is the same code the
		// base handler treats as a finished load.
		mInfo.appId = mAppId;
		mInfo.catedoryid = mAppCategoryId;
		mInfo.tag = 4;
		YWHttpManager.getInstance().getDetailDataFromHttp(mInfo, getHandler(),
				null);
	}

	@Override
	public void processMessage(Message msg) {

		// Only codes the base handler does not consume itself (4, 5, 15 and 36) reach this method.
		// 124 and 125 are the tags modifyCollection puts on remove and add requests, so the
		// button's selected state changes only here, after the server replies. Other codes are
		// ignored.
		switch (msg.what) {
		case 124:
			mCollectBtn.setSelected(false);
			DialogHelper.showShortToast(this, R.string.cancell_collection);
			break;
		case 125:
			mCollectBtn.setSelected(true);
			DialogHelper.showShortToast(this, R.string.success_collection);
			break;
		}
	}

	@Override
	protected void completeLoading(Object object) {
		// The reply must be a YWViewInfo whose data is a YWDetailDataInfo. mDetailsInfo is stored
		// first because addTopFragment passes it to the fragment, and then the base stops and
		// hides the loading view.
		YWViewInfo info = (YWViewInfo) object;
		this.mDetailsInfo = (YWDetailDataInfo) info.data;
		addTopFragment();
		super.completeLoading(object);

	}

	private void addTopFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// Each call builds a new top fragment from the current mDetailsInfo and the footer button
		// and replaces whatever sits in details_top_container, so a reload swaps in fresh content.
		APPDetailsTopFragment fragmnet = null;
		if(fragmnet==null){
			fragmnet = APPDetailsTopFragment.getInstance(mDetailsInfo, mDetailsFooterBtn);	
		}
		
		fragmentTransaction.replace(R.id.details_top_container, fragmnet);
		// commitAllowingStateLoss lets the commit go through even when the reply lands after the
		// activity's state was saved. The cost is that this change is dropped if the activity is
		// later restored.
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		// Favouriting requires login; when logged out, checkLogined shows a toast and nothing is
		// sent. A selected button means the app is already collected, so a tap sends a remove
		// request; otherwise it sends an add request.
		if (v == this.mCollectBtn) {
			if(checkLogined()){
				if (this.mCollectBtn.isSelected()) {
					modifyCollection(this.mAppId, false);
					} else {
					modifyCollection(this.mAppId, true);
				}
			}
		} else if (v == this.mReviewBtn) {
			// The review screen gets the app name and id and is started with request code 0, which
			// onActivityResult does not check.
			Intent intent = new Intent(this, ReviewActivity.class);
			intent.putExtra("appName", this.mAppName);
			intent.putExtra("appId", this.mAppId);
			startActivityForResult(intent, 0);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
	}

	/**
	 * 修改收藏
	 */
	private void modifyCollection(int appId, boolean isAdd) {
		YWViewInfo info = new YWViewInfo();
		info.appId = appId;
		// True maps to tag 125 and false to 124. These are the codes processMessage handles to set
		// the button's selected state and show the matching toast.
		if (isAdd) {
			info.tag = 125;
		} else {
			info.tag = 124;
		}
		YWHttpManager.getInstance().modifyCollectionStateFromHttp(info, isAdd,
				getHandler());

	}

	/**
	 * Reads review_result from the returned intent. AppReviewFragment.isNeedRefresh is set only
	 * when resultCode is 0 and that extra is true, and it is never cleared here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		YWLogger.i(TAG, "onActivityResult requestCode:"
				+ requestCode
				+ "resultCode:"
				+ resultCode
				+ data.getBooleanExtra("review_result", false));
		boolean isNeddRefresh = data.getBooleanExtra("review_result", false);
		if (resultCode == 0 && isNeddRefresh) {
			AppReviewFragment.isNeedRefresh = true;
		}
	}
	
	/**
	 * 检测是否已经登陆
	 */
	private boolean checkLogined() {
		boolean result = false;
		// Returns true when the platform reports a logged-in user. Otherwise it shows the
		// please-login toast and returns false.
		if (YWPlatform.getInstance().isLogined(this)) {
			result = true;
		} else {
			DialogHelper.showShortToast(this, R.string.please_login);
		}
		return result;
	}

	public void onImagesClick(List<String> urls, int pos) {
	}
	

	public void onShotPreviewCancelClick(View v) {
		YWLogger.d(TAG, "onShotPreviewCancelClick mAnimEnd:" + mAnimEnd);
		// mAnimEnd stops a second tap from starting another fade while one runs. It is set false
		// here and back to true only in onAnimationEnd.
		if (!mAnimEnd) {
			return;
		}
		mAnimEnd = false;
		// 得到了viewpager对应的adapter,然后取消
		YWDetailsImagesAdapter adapter = (YWDetailsImagesAdapter) mAdLayout
				.getAdapter();
		adapter.cancel();

		// 动画结束，然后移除layout中的adapter
		final ViewGroup parent = (ViewGroup) mAdLayout.getParent();
		parent.clearAnimation();
		// Fades the preview container from opaque to transparent over 346 ms. setFillAfter keeps
		// it transparent until onAnimationEnd drops the pager's adapter and hides the container.
		AlphaAnimation animation = new AlphaAnimation(1f, 0f);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mAdLayout.setAdapter(null);
				parent.setVisibility(View.GONE);
				mAnimEnd = true;
			}
		});
		animation.setDuration(346);
		animation.setFillAfter(true);
		parent.startAnimation(animation);

	}

	protected RelativeLayout mImageViewPagerLayout; // 图片
	protected DetalisImageContentLayout mAdLayout; // 广告图片
	private boolean mAnimEnd = true; // 动画播放是否完毕

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YWLogger.i(TAG, "onCreate");
	}

	@Override
	protected void onPause() {
		super.onPause();
		YWLogger.i(TAG, "onPause");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		YWLogger.i(TAG, "onDestroy");

	}

	@Override
	protected void onResume() {
		super.onResume();
		YWLogger.i(TAG, "onResume");

	}

}
