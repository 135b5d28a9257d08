/*
 * Binds updatable apps, one ranked row each. A row shows its number, icon, name, size and download
 * count, and its download button reflects the app's state. The holder is saved as the row's plain
 * tag and read back when the row is recycled. The icon reloads only when its URL differs from the
 * one tagged on the image view at the last bind. Clicking a row calls the fragment's
 * onListItemClick, and clicking the button calls onListItemDownloadClick.
 */
package com.yw.store.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yw.store.R;
import com.yw.store.fragment.BaseFragment;
import com.yw.store.service.http.YWHttpManager;
import com.yw.store.utils.StringUtils;
import com.yw.store.widget.DownloadButton;

import java.util.Map;

public class YWUpdateListAdapter extends YWAppListAdapter {

	private BaseFragment mFragment;

	public YWUpdateListAdapter(BaseFragment fragment, Context context) {
		super(fragment, context);
		mFragment = fragment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Positions past the end return null.
		if (position >= this.getCount()) {
			return null;
		}

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.update_list_item, null);
			holder.appImage = (ImageView) convertView.findViewById(R.id.app_item_img);
			holder.appName = (TextView) convertView.findViewById(R.id.app_item_name);
			holder.appSize = (TextView) convertView.findViewById(R.id.app_item_size);
			holder.appDownload = (DownloadButton) convertView.findViewById(R.id.app_item_download_btn);
			holder.appTimes = (TextView) convertView.findViewById(R.id.app_item_download_times);
			holder.appRankTag = (TextView) convertView.findViewById(R.id.app_item_rank_tag);

			convertView.findViewById(R.id.pp_app_list_item).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mFragment.onListItemClick(v);
				}
			});

			convertView.findViewById(R.id.app_item_download_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mFragment.onListItemDownloadClick(v);
				}
			});
		} else {
			// Reads the holder saved as the plain tag further down during the row's previous bind.
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			Map<String, Object> map = mDataList.get(position);
			// A missing appState fails the unboxing, and the catch below leaves the row only
			// partly bound.
			byte appState = ((Byte) map.get("appState")).byteValue();
			String iUrl = (String) map.get("appIUrl");
			String dUrl = (String) map.get("appDUrl");
			// A fresh image view has no tag, and String.valueOf turns that into "null", which
			// never equals a real URL, so the first bind always loads.
			String preIUrl = String.valueOf(holder.appImage.getTag());
			if (preIUrl.isEmpty() || !iUrl.equals(preIUrl)){
				// Loading also needs the inherited mHandler; without one the icon is not
				// requested.
				if (mHandler != null) {
					YWHttpManager.getInstance().getImageLoader().loadDrawable(iUrl, holder.appImage, mHandler);
				}
			}
			
			convertView.setTag(holder);
			// The 1-based rank is tagged on the row, so position 0 is stored as 1.
			convertView.setTag(R.id.pp_list_item, Integer.valueOf(position + 1));

			convertView.findViewById(R.id.pp_app_list_item).setTag(map.get("appId"));

			// 设置前缀序号
			int rankCount = position + 1;
			holder.appRankTag.setBackgroundResource(R.drawable.rank_last_mask);
			holder.appRankTag.setText("" + rankCount);

			// The URL is tagged after the comparison above, so the next bind compares against this
			// one.
			holder.appImage.setTag(iUrl);
			holder.appName.setText((String) map.get("appName"));
			holder.appSize.setText((String) map.get("appSize"));
			holder.appTimes.setText(StringUtils.toDownloadCount(String.valueOf(map.get("appDownTimes"))));

			// The button carries the full map and the download URL for the download handler.
			holder.appDownload.setTag(R.id.pp_app_list_item, map);
			holder.appDownload.setTag(R.id.app_item_download_btn, dUrl);
			// 设置状态内容
			setAppDownloadContent(appState, holder.appDownload);

			// 设置包和type
			convertView.setTag(R.id.app_item_name, map.get("appId"));
			// The size view holds the download URL, the name view the bundle id, and the button
			// the app type.
			holder.appSize.setTag(dUrl);
			holder.appName.setTag((String) map.get("appBundleId"));
			holder.appDownload.setTag(R.id.app_item_text_layout, map.get("appType"));

		} catch (Exception e) {
			// Errors are only printed; the row is still returned, possibly with stale content from
			// its previous use.
			e.printStackTrace();
		}

		return convertView;
	}

}
