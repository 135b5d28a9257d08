/*
 * Shows question entries as list rows from maps with the keys title, status_txt and id. Each row
 * shows the title and the status text in 【】 brackets. The row's plain tag holds the entry id,
 * which the fragment can read from the view passed to onListItemClick. The holder goes under a
 * keyed tag instead. A static getView builds one such row without a list.
 */
package com.yw.store.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yw.store.R;
import com.yw.store.fragment.BaseFragment;

import java.util.Map;

public class YWQuestionListAdapter extends YWAppListAdapter {
	private static final String ID_TAG = "id";
	private static final String STATUS_TAG = "status";
	private static final String STATUS_TEXT_TAG = "status_txt";
	private static final String TITLE_TAG = "title";
	private BaseFragment mFragment;

	public static class ViewHolder {
		private TextView quesTitle;
		private TextView quesTime;
		private TextView quesStatus;
	}

	public YWQuestionListAdapter(BaseFragment fragment, Context context) {
		super(fragment, context);
		mFragment = fragment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.question_list_item, null);
			holder = new ViewHolder();
			holder.quesTitle = (TextView) convertView
					.findViewById(R.id.qusetion_item_title);
			holder.quesStatus = (TextView) convertView
					.findViewById(R.id.qusetion_item_status);
			// Added only when a row is inflated, but since the id tag is reset on each bind, a
			// recycled row reports the id of the item it shows now.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mFragment.onListItemClick(v);
				}
			});
		} else {
			// The holder is read from the keyed tag because the plain tag is taken by the id.
			holder = (ViewHolder) convertView
					.getTag(R.id.qusetion_item_title);
		}
		holder.quesTitle.setText((String) mDataList.get(position).get(TITLE_TAG));
		holder.quesStatus.setText("【"+(String) mDataList.get(position).get(
				STATUS_TEXT_TAG)+"】");
		// Keyed and plain tags are both rewritten on every bind, for new and recycled rows alike.
		convertView.setTag(mDataList.get(position).get(ID_TAG));
		convertView.setTag(R.id.qusetion_item_title, holder);
		return convertView;
	}

	/**
	 * Inflates and fills a single row from one map. It stores no holder tag and adds no click
	 * listener, only the id tag.
	 */
	public static View getView(Context context, Map<String, Object> list) {
		View convertView = null;
		convertView = LayoutInflater.from(context).inflate(
				R.layout.question_list_item, null);
		ViewHolder holder = new ViewHolder();
		holder.quesTitle = (TextView) convertView
				.findViewById(R.id.qusetion_item_title);
		holder.quesStatus = (TextView) convertView
				.findViewById(R.id.qusetion_item_status);

		holder.quesTitle.setText((String) list.get(TITLE_TAG));
		holder.quesStatus.setText("【"+(String) list.get(
				STATUS_TEXT_TAG)+"】");
		convertView.setTag(list.get(ID_TAG));
		return convertView;
	}

}
