/*
 * Binds appeal records to list rows. Each row item is a map with the keys appealTime, appealId,
 * appealState and appealRemark. Rows are recycled through a ViewHolder kept in the view tag. The
 * indexed getView overload returns null past the end and otherwise delegates to the plain getView.
 */
package com.yw.store.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yw.store.R;
import com.yw.store.fragment.BaseFragment;
import com.yw.store.fragment.adapter.YWAppListAdapter;

import java.util.Map;

public class YWAppealListAdapter extends YWAppListAdapter {

	private Context mContext;

	/**
	 * The context is kept for string, colour and resource lookups during binding.
	 */
	public YWAppealListAdapter(BaseFragment fragment, Context context) {
		super(fragment, context);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A holder is created and tagged only when a new row is inflated; a recycled row gets its
		// holder back from the tag.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.extra_appeal_list_item,
					null);
			holder.appealTime = (TextView) convertView
					.findViewById(R.id.appeal_item_time);
			holder.appealId = (TextView) convertView
					.findViewById(R.id.appeal_item_id);
			holder.appealState = (TextView) convertView
					.findViewById(R.id.appeal_item_state);
			holder.appealRemark = (TextView) convertView
					.findViewById(R.id.appeal_item_remark);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> data = mDataList.get(position);

		String appealTime = (String) data.get("appealTime");
		holder.appealTime.setText(appealTime);
		String appealId = (String) data.get("appealId");
		holder.appealId.setText(appealId);
		// 申诉状态查询
		int appealState = Integer.parseInt((String) data.get("appealState"));
		if (appealState == 0) {
			holder.appealState.setText(R.string.appeal_state_ing);
		} else {
			holder.appealState.setText(R.string.appeal_state_ed);
		}

		String appealRemark = (String) data.get("appealRemark");
		String remarkStr = mContext.getString(R.string.appeal_remark);

		// The remark's parent container is hidden when there is no remark, so the row has no empty
		// label.
		if (!TextUtils.isEmpty(appealRemark)) {
			((ViewGroup) holder.appealRemark.getParent()).setVisibility(View.VISIBLE);
			
			// Only the label prefix is coloured: with a 3-character label and a remark "abc",
			// characters 0 to 3 get the colour and "abc" keeps the default.
			SpannableString titleSpanStr = new SpannableString(
					new StringBuilder(remarkStr).append(
							appealRemark).toString());
			titleSpanStr.setSpan(new ForegroundColorSpan(mContext
					.getResources().getColor(R.color.sliding)), 0,
					remarkStr.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.appealRemark.setText(titleSpanStr);
		} else {
			((ViewGroup) holder.appealRemark.getParent()).setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public View getView(int index, int position, View convertView,
			ViewGroup parent) {
		// An index at or past getCount() yields null instead of an out-of-range lookup.
		return index >= getCount() ? null : getView(index, convertView, parent);
	}

	public static class ViewHolder {
		public TextView appealTime;
		public TextView appealId;
		public TextView appealState;
		public TextView appealRemark;
	}
}
