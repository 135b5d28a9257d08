/*
 * Shows downloaded wallpapers two per row from local files, with map keys wpPUrl0 and wpPUrl1
 * holding paths under YWBasePath.WDOWNLOADPATH. A row with no first path is hidden, and a row with
 * no second path hides just its second tile. Row height is computed once from the screen width and
 * the configured small-wallpaper width and height, then reused. Tapping a tile passes the tile
 * view, tagged with its path, to LocalWallPaperManagerFragment.onItemSelectClick.
 */
package com.yw.store.fragment.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.yw.store.R;
import com.yw.store.base.YWBasePath;
import com.yw.store.base.YWLogger;
import com.yw.store.fragactivity.fragment.LocalWallPaperManagerFragment;
import com.yw.store.service.http.YWHttpManager;
import com.yw.store.utils.FileUtils;

import java.util.Map;

public class YWWallPaperEditListAdapter extends YWAppListAdapter {
	/**
	 * Set only when the constructor receives a LocalWallPaperManagerFragment.
	 */
	private LocalWallPaperManagerFragment mWallPaperManagerFragment = null;
	private int mWallPaperHeight = 0;

	public YWWallPaperEditListAdapter(Fragment fragment, Context context) {
		super(fragment, context);
		// The adapter creates its own Handler in place of the inherited field's value.
		mHandler = new Handler();
		
		if (fragment instanceof LocalWallPaperManagerFragment){
			mWallPaperManagerFragment = (LocalWallPaperManagerFragment) fragment;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		YWLogger.i("adapte", "getView position:" + position + ",total size :" + mDataList.size());

		// 预览图片操作
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.wallpaper_downed_list_item, parent, false);
		}
		// Binding happens on every call, for inflated and recycled rows alike.
		try {
			ViewHolder holder = new ViewHolder();

			View row01 = convertView.findViewById(R.id.pp_picture_item_01);
			View row02 = convertView.findViewById(R.id.pp_picture_item_02);

			// Visibility and enabled state are reset first, because a recycled row may have been
			// hidden by an earlier bind that lacked a path.
			convertView.setEnabled(true);
			convertView.setVisibility(View.VISIBLE);
			row02.setEnabled(true);
			row02.setVisibility(View.VISIBLE);

			holder.mPicture1 = (ImageView) (row01.findViewById(R.id.picture));
			holder.mPicture2 = (ImageView) (row02.findViewById(R.id.picture));
			
			// The row is tagged with its position.
			convertView.setTag(Integer.valueOf(position));
			
			Map<String, Object> map = mDataList.get(position);
			String pic_url1 = (String) map.get("wpPUrl0");
			// Without a first path, the whole row turns INVISIBLE and still occupies its space.
			if (pic_url1 == null) {
				convertView.setEnabled(false);
				convertView.setVisibility(View.INVISIBLE);
				return convertView;
			}

			// Every shown row gets the same height from getWallPaperHeight.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) convertView.getLayoutParams();
			lp.height =  getWallPaperHeight();
			
			convertView.setLayoutParams(lp);

			row01.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					mWallPaperManagerFragment.onItemSelectClick(view);
				}
			});
			
			// The tile and its image both carry the relative path; only the loader gets the full
			// file URI.
			row01.setTag(pic_url1);
			holder.mPicture1.setTag(pic_url1);
			YWHttpManager.getInstance().getImageLoader().loadWPDrawable(getFileUrl(pic_url1) , holder.mPicture1, null);

			String pic_url2 = (String) map.get("wpPUrl1");
			// Without a second path, only the second tile is hidden, and the first stays bound.
			if (pic_url2 == null) {
				row02.setEnabled(false);
				row02.setVisibility(View.INVISIBLE);
				return convertView;
			}

			row02.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					mWallPaperManagerFragment.onItemSelectClick(view);
				}
			});
			
			row02.setTag(pic_url2);
			holder.mPicture2.setTag(pic_url2);
			YWHttpManager.getInstance().getImageLoader().loadDrawable(getFileUrl(pic_url2), holder.mPicture2);
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return convertView;
	}
	
	/**
	 * Joins the relative path to the download directory and returns the file's URI as a string.
	 */
	private String getFileUrl(String path){
		return FileUtils.getImageUri( YWBasePath.WDOWNLOADPATH + path).toString();
	}

	/**
	 * The result is cached in mWallPaperHeight, where 0 means not computed yet. With screenWidth
	 * 720 and density 2, pictureW is (720 - 20) / 2 = 350. With resource values w 200 and h 300,
	 * the ratio is 1.75 and the height is 525.
	 */
	private int getWallPaperHeight() {
		if (mWallPaperHeight > 0){
			return mWallPaperHeight;
		}
		
		// Subtracts 10dp for spacing and halves the rest, because two pictures share the width.
		int pictureW = (int) (((float)screenWidth - 10 * density)/2);
		int w = mContext.getResources().getInteger(R.integer.wallpaper_small_width);
		int h = mContext.getResources().getInteger(R.integer.wallpaper_small_height);
		double pp = (double)pictureW / (double)w;
		mWallPaperHeight = (int) (h * pp);
		
		return mWallPaperHeight;
	}
	
	/**
	 * Filled on each bind and then discarded; it is never stored on the row.
	 */
	private class ViewHolder {
		public ImageView mPicture1;
		public ImageView mPicture2;
	}
}
