/*
 * Pages through full-size app screenshots inside the details dialog. The constructor inflates one
 * page per screenshot URL and starts each image load. Tapping any image calls the fragment's
 * preview-cancel handler. cancel stops the pending image tasks for every page. instantiateItem and
 * destroyItem share mDontRemovePosition, which lets a page that was re-added survive the next
 * destroy call for its position.
 */
package com.yw.store.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.yw.store.R;
import com.yw.store.base.YWLogger;
import com.yw.store.dialogfragment.DetailsDialogFragment;
import com.yw.store.service.http.YWHttpManager;

import java.util.ArrayList;
import java.util.List;

public class YWDetailsImagesAdapter extends PagerAdapter {
	private final static String TAG = "YWDetailsImagesAdapter";
	/**
	 * The number of screenshot URLs, fixed at construction.
	 */
	protected int mCount = 0;
	protected List<ViewGroup> mImageList;
	/**
	 * -1 means no page is exempt from removal.
	 */
	protected int mDontRemovePosition = -1;

	/**
	 * Every page is inflated up front, so memory grows with the number of screenshots, not with
	 * the pages visible.
	 */
	public YWDetailsImagesAdapter(final DetailsDialogFragment fragment,
			List<String> shotArray, Handler handler) {
		Activity context = fragment.getActivity();
		mCount = shotArray.size();

		mImageList = new ArrayList<ViewGroup>(mCount);
		// 设置每一页
		for (int index = 0; index < mCount; ++index) {
			ViewGroup view = (ViewGroup) (context.getLayoutInflater()
					.inflate(R.layout.details_iamges_shot_page, null));
			mImageList.add(view);

			ImageView image = (ImageView) view
					.findViewById(R.id.details_shot_image);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fragment.onShotPreviewCancelClick(v);
				}

			});
			YWHttpManager.getInstance().getImageLoader()
					.loadDrawableNoDisc(shotArray.get(index), image, null, handler);
		}
	}

	public void cancel() {
		// Uses mCount and mImageList as built in the constructor; each page's ImageView is looked
		// up again by id.
		for (int index = 0; index < mCount; ++index) {
			ImageView image = (ImageView) mImageList.get(index).findViewById(
					R.id.details_shot_image);
			YWHttpManager.getInstance().getImageLoader().cancelDisplayTask(image);
		}
	}

	@Override
	public int getCount() {
		return mCount <= 3 ? mCount : mCount;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View v = mImageList.get(position);
		ViewPager vp = (ViewPager) (container);
		int of = vp.indexOfChild(v);

		// When the view is already a child, it is removed and added again at index 0.
		// mDontRemovePosition becomes this position, so the next destroyItem for it leaves its view
		// attached.
		if (of >= 0) {// 已经存在就先移除在添加
			vp.removeViewAt(of);
			mDontRemovePosition = position;
			YWLogger.w(TAG, "instantiateItem have position:" + of);
		}
		// The view is inserted at child index 0; the returned object is the view itself, matching
		// isViewFromObject's identity check.
		vp.addView(v, 0);
		return v;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		// The exemption is used up by one destroy call and then reset to -1, so later destroys of
		// that position remove the view normally.
		if (position == mDontRemovePosition) {
			mDontRemovePosition = -1;
		} else {
			((ViewPager) (container)).removeView((View) object);
		}
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public void startUpdate(View container) {
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

}
