/*
 * Shows an app's details inside the details dialog. The detail record arrives as a serialized
 * argument; onActivityCreated reads it, finds the parent DetailsDialogFragment, binds the views
 * and fills them through completeLoading. The screenshot string is split into image URLs that feed
 * a one-row GridView, whose adapter loads each image through the shared image loader. Tapping an
 * image hands the URL list and position to the parent, and taps on the description area flip it,
 * with an indicator tracking the result. onDestroy cancels pending image display tasks for the
 * gallery's child views.
 */
package com.yw.store.dialogfragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yw.store.R;
import com.yw.store.service.http.YWHttpManager;
import com.yw.store.service.http.runnable.YWDetailDataInfo;
import com.yw.store.ui.YWFlipLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class DetailsDialogContentFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	private View mContentView;
	private YWDetailDataInfo mDetailsData;

	protected TextView mDetailsVersion;
	protected TextView mDetailsCategory;
	protected TextView mDetailsDescription;
	protected TextView mDetailsSeller;
	protected GridView mDetailsGallery;
	protected TextView mDetailsUpdateTime;
	protected YWFlipLinearLayout mDetailsDescLayout;
	private View mDetailsDescIndicate;
	protected TextView mDetailsLanguage;

	protected int mAppId = 0;
	protected String mPackageName;
	protected String mAppDurl = null;

	DetailsDialogFragment mParetFragment;
	
	/**
	 * Runs the delayed indicator check and is passed to the image loader for each load.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Copies the isSelected value that the layout reports at the end of a flip onto the indicator.
	 */
	private YWFlipLinearLayout.onFlipEndListener mFlipEndListener = new YWFlipLinearLayout.onFlipEndListener() {

		@Override
		public void onFlipEnd(YWFlipLinearLayout view, boolean isSelected) {
			mDetailsDescIndicate.setSelected(isSelected);
		}
	};

	/**
	 * The data goes in the arguments and the parent is read back as the parent fragment, so a
	 * recreated fragment has both. completeLoading dereferences the data, and image taps call
	 * back into the parent.
	 */
	public static DetailsDialogContentFragment getInstance(YWDetailDataInfo detailsData) {
		DetailsDialogContentFragment fragment = new DetailsDialogContentFragment();
		Bundle args = new Bundle();
		args.putSerializable("detailsData", detailsData);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Must run after onCreateView has inflated mContentView. Taps on both the indicator and the
	 * description layout go to onFilpClick.
	 */
	public void initOnCreate() {
		mDetailsVersion = (TextView) mContentView
				.findViewById(R.id.detail_version);
		mDetailsCategory = (TextView) mContentView
				.findViewById(R.id.details_category);
		mDetailsDescription = (TextView) mContentView
				.findViewById(R.id.details_description);
		mDetailsSeller = (TextView) mContentView
				.findViewById(R.id.detail_developer);
		mDetailsGallery = (GridView) mContentView
				.findViewById(R.id.details_image_gallery);
		mDetailsUpdateTime = (TextView) mContentView
				.findViewById(R.id.detail_update_time);

		mDetailsDescLayout = (YWFlipLinearLayout) mContentView
				.findViewById(R.id.details_hide_layout);
		mDetailsDescIndicate = (View) mContentView
				.findViewById(R.id.details_description_indicate);

		mDetailsDescIndicate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFilpClick(v);
			}
		});
		mDetailsDescLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFilpClick(v);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.app_details_desc, null);
		
		return mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		mDetailsData = (YWDetailDataInfo) getArguments().getSerializable("detailsData");
		mParetFragment = (DetailsDialogFragment) getParentFragment();
		// initOnCreate must come before completeLoading, which writes into the views it looks up.
		initOnCreate();
		completeLoading(mDetailsData);

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each gallery child is cast to ImageView, which holds because the adapter returns only
		// ImageViews.
		ViewGroup group = mDetailsGallery;
		if (group != null) {
			for (int i = 0; i < group.getChildCount(); i++) {
				ImageView iv = (ImageView) group.getChildAt(i);
				YWHttpManager.getInstance().getImageLoader()
						.cancelDisplayTask(iv);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter holds a copy of this list with the same order, so position picks the tapped
		// URL.
		mParetFragment.onImagesClick(mDetailsImageUrlList, position);
	}
	protected List<String> mDetailsImageUrlList = new ArrayList<String>();

	class YWDetailsGalleryAdapter extends BaseAdapter {
		private List<String> mImageUrlList;// image url
		private Drawable mDefaultDrawable;// back

		/**
		 * Copies the URLs, so clearing mDetailsImageUrlList later does not change what the grid
		 * shows.
		 */
		public YWDetailsGalleryAdapter(List<String> noteTextList, String proFix) {
			int size = noteTextList.size();
			mImageUrlList = new ArrayList<String>(size);
			for (int i = 0; i < size; i++) {
				String string = noteTextList.get(i);
				mImageUrlList.add(string);
			}
		}

		@Override
		public int getCount() {
			return mImageUrlList.size();
		}

		@Override
		public Object getItem(int position) {
			return mImageUrlList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = null;
			if (convertView == null) {
				imageView = new ImageView(getActivity());
				imageView.setLayoutParams(new AbsListView.LayoutParams((int)getResources().getDimension(R.dimen.pp_detail_width_one_pic),(int)getResources().getDimension(R.dimen.pp_detail_height_one_pic)));
				// The first new cell gets the placeholder image, and its background is cached.
				// Later new cells get that cached drawable as their background instead. Recycled
				// cells are returned unchanged, with no new load.
				if (mDefaultDrawable == null) {
					imageView.setImageResource(R.drawable.load_default_img);
					mDefaultDrawable = imageView.getBackground();
				} else {
					imageView.setBackgroundDrawable(mDefaultDrawable);
				}
				
				YWHttpManager.getInstance().getImageLoader().loadDrawable(mImageUrlList.get(position), imageView,null,mHandler);
			} else {
				imageView = (ImageView)convertView;
			}
			
			return imageView;
		}
	}

	protected void completeLoading(YWDetailDataInfo detailsData) {
		String version = detailsData.appVersion;
		// appVersion and appSeller are dereferenced without a null check, so they must be
		// non-null. Empty values leave the layout's own text in place.
		if (version.length() > 0) {
			mDetailsVersion.setText(version);
		}
		mDetailsCategory.setText(detailsData.appCategoryName);
		mDetailsUpdateTime.setText(detailsData.appUpdateTime);

		String seller = detailsData.appSeller;
		if (seller.length() > 0) {
			mDetailsSeller.setText(seller);
		}

		final String text = detailsData.appDescription;
		if (text != null && text.length() != 0) {
			mDetailsDescription.setText(text);
			// Goes up two levels from the description to find the indicator and shows it. 500 ms
			// later the indicator is hidden if the flip layout reports that no indicator is
			// visible.
			final ViewGroup parent = (ViewGroup)mDetailsDescription
					.getParent().getParent();
			final View indicate = parent.findViewById(R.id.details_description_indicate);
			indicate.setVisibility(View.VISIBLE);
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					View view = (View) mDetailsDescription.getParent();
					boolean indicateVisiable = ((YWFlipLinearLayout)view).isIndicateVisiable();
					if (!indicateVisiable){
						indicate.setVisibility(View.INVISIBLE);	
					}
					
				}
			}, 500);

		}

		String screenShotUrl = detailsData.appScreenShotUrl;
		if (screenShotUrl != null && screenShotUrl.length() != 0) {
			// The string is a shared prefix, a '!', then newline-separated names, each joined to
			// the prefix. For example, "p/!a\nb" gives "p/a" and "p/b".
			int postfixIndex = screenShotUrl.indexOf('!');
			String noteHeader = screenShotUrl.substring(0, postfixIndex);
			String urlList = screenShotUrl.substring(postfixIndex + 1);

			String[] imagesUrlList = urlList.split("\n");
			
			
			if (imagesUrlList != null && imagesUrlList.length > 0) {
				int size = imagesUrlList.length;
				mDetailsImageUrlList.clear();
				for (int i = 0; i < size; i++) {
					mDetailsImageUrlList.add(noteHeader + imagesUrlList[i]);
				}
				final int spaceSize = (int)getResources().getDimension(R.dimen.pp_detail_space_five);
				final int oneShotWidth = (int)getResources().getDimension(R.dimen.pp_detail_width_one_pic);
				// The width fits every cell in one row. With 3 images, a cell width of 100 and
				// spacing of 5, it is 3*(100+5)-5=310 pixels, and the column count equals the
				// image count.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		                size*(oneShotWidth+spaceSize)-spaceSize,LinearLayout.LayoutParams.FILL_PARENT);   
		            mDetailsGallery.setLayoutParams(params);
		            mDetailsGallery.setColumnWidth(oneShotWidth); //设置列表项宽   
		            mDetailsGallery.setHorizontalSpacing(spaceSize);
		            mDetailsGallery.setStretchMode(GridView.NO_STRETCH);   
		            mDetailsGallery.setNumColumns(size); //设置列数量=列表集合数 
				String proFix = detailsData.postFix;
				mDetailsGallery.setAdapter(new YWDetailsGalleryAdapter(mDetailsImageUrlList, ""));
				mDetailsGallery.setOnItemClickListener(this);

			}else {
				View view = (View)mDetailsGallery.getParent().getParent().getParent();
				view.setVisibility(View.GONE);
			}
		}else {
			// With no screenshot string, the view three levels above the grid is hidden, removing
			// the whole gallery section.
			View view = (View)mDetailsGallery.getParent().getParent().getParent();
			view.setVisibility(View.GONE);
		}

		this.mPackageName = detailsData.appBundleId;
		this.mAppDurl = detailsData.appDUrl;
	}

	public void onFilpClick(View view) {
		// Taps on the indicator are redirected to the flip layout. If startFlip returns false, the
		// indicator is hidden.
		if (view instanceof YWFlipLinearLayout == false) {
			view = mContentView.findViewById(R.id.details_hide_layout);
		}
		boolean startFlip = ((YWFlipLinearLayout) view)
				.startFlip(mFlipEndListener);
		if (!startFlip) {
			View indicate = getView().findViewById(
					R.id.details_description_indicate);
				indicate.setVisibility(View.INVISIBLE);
		}
	}
}
