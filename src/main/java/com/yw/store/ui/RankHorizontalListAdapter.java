package com.yw.store.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yw.store.R;
import com.yw.store.fragment.BaseFragment;
import com.yw.store.fragment.adapter.YWAppListAdapter;
import com.yw.store.service.http.YWHttpManager;

import java.util.Map;

/**
 * One-row grid of a rank section: icon and name per app. The name view carries the app map as
 * its tag, and a tap goes to the fragment's onListItemClick.
 */
public class RankHorizontalListAdapter extends YWAppListAdapter {

	public RankHorizontalListAdapter(BaseFragment fragment, Context context) {
		super(fragment, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.store_rank_grid_item, parent, false);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mFragment.onListItemClick(v);
				}
			});
		}
		Map<String, Object> app = mDataList.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.rank_item_name);
		name.setText((String) app.get("appName"));
		name.setTag(app);
		YWHttpManager.getInstance().getImageLoader().loadDrawable((String) app.get("appIUrl"),
				(ImageView) convertView.findViewById(R.id.rank_item_icon));
		return convertView;
	}
}
