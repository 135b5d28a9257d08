/*
 * Dialog that shows one app's details. The arguments carry the app and category ids as strings,
 * which initRes parses. processLoading asks YWHttpManager for the detail data, passing the
 * inherited handler. completeLoading then swaps a top fragment and a content fragment into their
 * containers, both built from the same detail record. Screenshot taps from the content fragment
 * fade in an image pager and the cancel handler fades it out, with mAnimEnd letting only one of
 * these transitions run at a time.
 */
package com.yw.store.dialogfragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.yw.store.R;
import com.yw.store.adapter.YWDetailsImagesAdapter;
import com.yw.store.base.YWLogger;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.service.http.YWHttpManager;
import com.yw.store.service.http.runnable.YWDetailDataInfo;
import com.yw.store.widget.DetalisImageContentLayout;

import java.util.List;
import java.util.Map;

public class DetailsDialogFragment extends CommonDialogFragment {
	private static final String TAG = "DetailsDialogFragment";
	private int mAppId = 0;
	private short mAppCategoryId = 0;

	protected String mPackageName;
	protected String mAppDurl = null;
	private YWDetailDataInfo mDetailsInfo;
	protected RelativeLayout mImageViewPagerLayout;
	protected DetalisImageContentLayout mAdLayout;

	private boolean mAnimEnd = true;

	public static DetailsDialogFragment getInstance(Map<String, Object> data) {
		DetailsDialogFragment fragment = new DetailsDialogFragment();
		Bundle args = new Bundle();
		args.putString("appId", (String) data.get("appId"));
		args.putString("appCategoryId", (String) data.get("appCategoryId"));
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void initRes() {
		Bundle args = getArguments();
		// appId must be a numeric string or parseInt throws. An empty or missing category id
		// leaves mAppCategoryId at 0, while a non-numeric one throws.
		mAppId = Integer.parseInt(args.getString("appId"));
		String categoryId = args.getString("appCategoryId");
		if (!TextUtils.isEmpty(categoryId)) {
			mAppCategoryId = Short.parseShort(categoryId);
		}
	}

	@Override
	public void initOnCreated() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_details_frame, null);
		return view;
	}

	@Override
	public void processMessage(Message msg) {

	}

	@Override
	public void processLoading(YWViewInfo info) {
		mInfo.appId = mAppId;
		mInfo.catedoryid = mAppCategoryId;
		mInfo.tag = 4;
		// The request is given this fragment's handler, so its messages go through
		// CommonDialogFragment's switch on what.
		YWHttpManager.getInstance().getDetailDataFromHttp(mInfo, getHandler(),
				null);
	}

	@Override
	protected void completeLoading(Object object) {
		// A reply that arrives after onDestroyView is dropped and marks the load as not shown,
		// since there is no view left to fill.
		if (isDestoryView) {
			isShowSuccess = false;
			return;
		}

		// This local mInfo shadows the field. The message object must be a YWViewInfo whose data
		// is a YWDetailDataInfo.
		YWViewInfo mInfo = (YWViewInfo) object;

		mDetailsInfo = (YWDetailDataInfo) mInfo.data;
		initViewData();
		super.completeLoading(object);
		isShowSuccess = true;
	}

	private void initViewData() {
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		DetailsDialogTopFragment topFragmnet = null;
		if (topFragmnet == null) {
			topFragmnet = DetailsDialogTopFragment.getInstance(mDetailsInfo);
		}
		fragmentTransaction.replace(R.id.details_top_container, topFragmnet);
		// commitAllowingStateLoss lets the replacement go through even if the reply lands after
		// the state has been saved.
		fragmentTransaction.commitAllowingStateLoss();

		fragmentTransaction = fragmentManager.beginTransaction();
		DetailsDialogContentFragment contentFragmnet = null;
		if (null == contentFragmnet) {
			contentFragmnet = DetailsDialogContentFragment.getInstance(mDetailsInfo);
		}

		fragmentTransaction.replace(R.id.details_content_container,
				contentFragmnet);
		fragmentTransaction.commitAllowingStateLoss();
	}

	public void onImagesClick(List<String> list, int position) {
		// While a fade runs, mAnimEnd is false and further taps are ignored. The fade's end
		// listener sets it back to true.
		if (mAnimEnd) {
			mAnimEnd = false;
			mAdLayout = (DetalisImageContentLayout) getView().findViewById(
					R.id.details_ad_layout);
			mImageViewPagerLayout = (RelativeLayout) this.getView()
					.findViewById(R.id.details_images_layout);
			mImageViewPagerLayout.setVisibility(View.VISIBLE);

			AlphaAnimation anim = new AlphaAnimation(0, 1);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mAnimEnd = true;
				}
			});
			anim.setDuration(346);
			anim.setFillAfter(true);
			mImageViewPagerLayout.startAnimation(anim);

			Handler h = new Handler();
			// The pager adapter gets this fragment and the tapped list, and setCurrentItem jumps
			// to the tapped image.
			YWDetailsImagesAdapter adapter = new YWDetailsImagesAdapter(this,
					list, h);
			mAdLayout.setAdapter(adapter);
			mAdLayout.setCurrentItem(position, true);
		}
	}

	public void onShotPreviewCancelClick(View v) {
		YWLogger.d(TAG, "onShotPreviewCancelClick mAnimEnd:" + mAnimEnd);
		if (mAnimEnd) {
			mAnimEnd = false;
			((YWDetailsImagesAdapter) mAdLayout.getAdapter()).cancel();
			final ViewGroup parent = (ViewGroup) mAdLayout.getParent();
			parent.clearAnimation();
			AlphaAnimation anim = new AlphaAnimation(1, 0);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The adapter is detached and the layout hidden only after the 346 ms fade-out
					// ends, so the images stay on screen while fading.
					mAdLayout.setAdapter(null);
					parent.setVisibility(View.GONE);
					mAnimEnd = true;
				}
			});
			anim.setDuration(346);
			anim.setFillAfter(true);
			parent.startAnimation(anim);
		}
	}
}
