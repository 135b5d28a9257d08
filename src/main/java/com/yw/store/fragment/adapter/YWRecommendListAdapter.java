/*
 * Lists recommended apps in a dialog, each row showing the app title and its pubdate string. Rows
 * come from the data list after it is sorted newest pubdate first. A click on a row passes that
 * row's map to RecommendDialogFragment. The four-argument getView also tags each row with a
 * running number.
 */
package com.yw.store.fragment.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yw.store.R;
import com.yw.store.fragment.RecommendDialogFragment;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class YWRecommendListAdapter extends YWAppListAdapter {

	/**
	 * Stays null when the fragment given is not a RecommendDialogFragment.
	 */
	private RecommendDialogFragment mFragment = null;
	private long time;

	public YWRecommendListAdapter(Fragment mfragment, Context context) {
		super(mfragment, context);
		if (mfragment instanceof RecommendDialogFragment) {
			mFragment = (RecommendDialogFragment) mfragment;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, boolean istrue) {
		
		// Positions past the data size get no view.
		if (position < getCount()) {
			ViewHolder mHolder;
			if (convertView == null) {
				mHolder = new ViewHolder();

				convertView = mInflater
						.inflate(R.layout.dialog_recommend_fragment, null);
				mHolder.appName = (TextView) convertView.findViewById(R.id.recommend_name);
				mHolder.appTimes = (TextView) convertView.findViewById(R.id.recomment_time);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			// getData re-sorts mDataList in place on every bind, so the position refers to the
			// sorted order.
			final Map<String, Object> item = getData().get(position);

			mHolder.appTimes.setText((String) item.get("pubdate"));
			mHolder.appName.setText((String) item.get("apptitle"));

			// Captures this binding's item, so the listener set on a recycled row reports the item
			// it shows now.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mFragment.onDialogRecommendClik(item);
				}
			});
			return convertView;
		}
		return null;
	}
	
	@Override
	public View getView(int position,int index, View convertView, ViewGroup parent) {
		convertView = getView(position, convertView, parent, true);
		if (convertView != null) {
			// Running number with 20 slots per index: index 2 and position 4 give 2*20 + 4 + 1 =
			// 45.
			convertView.setTag(R.id.dialog_recommend_fragment, (index*20 + position + 1));
		}
		return convertView;
	}

	/**
	 * 排序
	 * 
	 * @return
	 */
	private List<Map<String, Object>> getData() {

		// This is the adapter's own list, not a copy, so the sort changes the stored order.
		List<Map<String, Object>> data = mDataList;
		if (!data.isEmpty()) {
			// 对象排序
			Collections.sort(data, new Comparator<Map<String, Object>>() {

				@Override
				public int compare(Map<String, Object> mapone,
						Map<String, Object> mapone2) {
					// Arguments are swapped, so the pubdate strings sort in descending order:
					// "2015" comes before "2014".
					String string1 = (String)mapone2.get("pubdate");
					String string2 = (String)mapone.get("pubdate");
					int result = string1.compareTo(string2);
					return result;
				}
			});
		}
		Log.i("tester",  data.toString());
		return data;
	}

}
