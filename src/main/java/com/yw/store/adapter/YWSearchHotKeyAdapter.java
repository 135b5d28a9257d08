/*
 * Lists search hot keywords as text rows. initDataList supplies the item maps and getView reads
 * each map's title. Every row carries its data map as its tag, so the one click listener passed in
 * can tell which keyword was tapped. Rows at positions 1, 4 and 5 get fixed highlight colours, and
 * the others keep the row's original text colours.
 */
package com.yw.store.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yw.store.R;

import java.util.List;
import java.util.Map;

public class YWSearchHotKeyAdapter extends BaseAdapter {
	private List<Map<String, Object>> mHotKeyList = null;
	private Context mContext = null;
	private View.OnClickListener mListener = null;
	private LayoutInflater mInflater;

	public YWSearchHotKeyAdapter(Context context,
			View.OnClickListener listener) {
		this.mContext = context;
		this.mListener = listener;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * The list must be set before the adapter is used, because getCount and getView read it
	 * directly.
	 */
	public void initDataList(List<Map<String, Object>> list) {
		this.mHotKeyList = null;
		this.mHotKeyList = list;
	}

	@Override
	public int getCount() {
		return mHotKeyList.size();
	}

	@Override
	public Object getItem(int position) {
		return mHotKeyList.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = (LinearLayout)mInflater
					.inflate(R.layout.ystore_search_hotkey_list_item, null);

			// The listener is attached once, when the row is inflated; the tag set below carries
			// the current item when a row is reused.
			convertView.setOnClickListener(mListener);
		}

		Map<String, Object> data = mHotKeyList.get(index);
		convertView.setTag(data);

		TextView hotKey = (TextView) convertView
				.findViewById(R.id.search_item_hot_key);
		// The original colours are saved in the TextView tag on first bind only, so a recycled row
		// that was highlighted can be restored later.
		if (hotKey.getTag() == null) {
			hotKey.setTag(hotKey.getTextColors());
		}
		hotKey.setText((String) data.get("title"));
		
		// Position 1 is orange, 4 is blue and 5 is green; any other position, such as 0, goes back
		// to the saved colours.
		if (index == 1) {
			hotKey.setTextColor(mContext.getResources().getColor(R.color.key_orange));
		} else if (index == 4) {
			hotKey.setTextColor(mContext.getResources().getColor(R.color.key_blue));
		} else if (index == 5) {
			hotKey.setTextColor(mContext.getResources().getColor(R.color.key_green));
		} else {
			hotKey.setTextColor((ColorStateList) hotKey.getTag());
		}
		

		return convertView;
	}
}
