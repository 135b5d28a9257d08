/*
 * Shows up to two category tiles side by side in each row, using map keys with a 0 or 1 suffix
 * (id, name, download_num, appIUrl). Every call inflates a fresh container and tiles and ignores
 * convertView. Each tile takes half the screen width minus its margins and shows a square icon. A
 * tile click hands the tile view, tagged with the category id and its icon URL, to the fragment's
 * onListItemClick.
 */
package com.yw.store.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yw.store.R;
import com.yw.store.fragment.BaseFragment;
import com.yw.store.image.YWLibImageLoader;
import com.yw.store.utils.StringUtils;

import java.util.Map;

public class YWRingWPSortListAdapter extends YWAppListAdapter {
	private BaseFragment mFragment;
	private int mPage = 0;

	public YWRingWPSortListAdapter(BaseFragment fragment, Context context) {
		super(fragment, context);
		mFragment = fragment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout mWrap = null;

		// Positions past the end return null.
		if (position < this.getCount()) {
			mWrap = (LinearLayout) mInflater.inflate(R.layout.sort_list_item_container, null);
			Map<String, Object> map = mDataList.get(position);
			for (int i = 0; i < 2; i++) {
				setSortItemView(map, mWrap, i);
			}
		}

		return mWrap;
	}

	@Override
	public View getView(int position, int page, View convertView, ViewGroup parent) {
		// The page number is recorded before delegating to the same binding as the three-argument
		// call.
		mPage = page;
		return getView(position, convertView, parent);
	}

	private void setSortItemView(Map<String, Object> map, ViewGroup wrap, int index) {
		// A tile is built only if its id is present, so a map holding only id0 yields a row with a
		// single tile.
		if (map.get("id" + index) == null) {
			return;
		}

		// Passing wrap as the parent without attaching gives the tile the margin layout params its
		// layout declares, which the cast below depends on.
		ViewGroup sortItem = (ViewGroup) mInflater.inflate(R.layout.sort_list_item_rw, wrap, false);
		ViewHolder holder = new ViewHolder();
		holder.resImage = (ImageView) sortItem.findViewById(R.id.yw_ring_category_icon);
		holder.resName = (TextView) sortItem.findViewById(R.id.yw_ring_category_name_text);
		holder.resCount = (TextView) sortItem.findViewById(R.id.yw_ring_download_num_text);

		holder.resName.setText((String) map.get("name" + index));
		holder.resCount.setText(StringUtils.toDownloadCount2(String.valueOf(map.get("download_num" + index))));

		ViewGroup firsetItem = (ViewGroup) sortItem.getChildAt(0);
		firsetItem.setTag(map.get("id" + index));

		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) sortItem.getLayoutParams();
		// Only the outer edge is widened fourfold. With 5px margins on each side, tile 0 gets left
		// 20 and right 5, so on a 720px screen its width is 360 - 25 = 335.
		if (index == 0) {
			lp.leftMargin = lp.leftMargin * 4;
		} else {
			lp.rightMargin = lp.rightMargin * 4;
		}

		int mMargin = lp.leftMargin + lp.rightMargin;
		lp.width = screenWidth / 2 - mMargin;

		ViewGroup.MarginLayoutParams imglp = (ViewGroup.MarginLayoutParams) ((ViewGroup) holder.resImage.getParent()).getLayoutParams();
		
		// The icon's parent is made square, with its side equal to the tile width minus the
		// parent's own horizontal margins.
		imglp.height = lp.width - imglp.leftMargin - imglp.rightMargin;
		imglp.width = lp.width - imglp.leftMargin - imglp.rightMargin;

		wrap.addView(sortItem);
		// The id is tagged on both the tile and its first child, so a handler gets it from either
		// view.
		sortItem.setTag(map.get("id" + index));
		sortItem.setTag(R.id.yw_ring_category_icon, map.get("appIUrl" + index));
		sortItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mFragment.onListItemClick(view);
			}
		});

		YWLibImageLoader.getInstance().loadDrawable((String) map.get("appIUrl" + index), holder.resImage);
	}

	private class ViewHolder {
		public ImageView resImage;
		public TextView resName;
		public TextView resCount;
	}

}
