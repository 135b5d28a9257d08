/*
 * Binds the user's collected apps to list rows, reusing the rows through a ViewHolder. Each row
 * shows the icon, name, size, download count and download button state from a data map. It also
 * stores IDs, URLs and the map itself as view tags. The fragment's click handlers read those tags
 * when a row, its download button or its cancel-collection button is tapped. Binding errors are
 * caught, and the method then returns null instead of a row.
 */
package com.yw.store.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.yw.store.R;
import com.yw.store.fragment.BaseFragment;
import com.yw.store.fragment.adapter.YWAppListAdapter;
import com.yw.store.service.http.YWHttpManager;
import com.yw.store.utils.StringUtils;
import com.yw.store.widget.DownloadButton;

import java.util.Map;

/**
 * 我的收藏
 */
public class YWCollectionAppListAdapter extends YWAppListAdapter {

	private BaseFragment mFragment;

	public YWCollectionAppListAdapter(BaseFragment fragment, Context context) {
		super(fragment, context);
		mFragment = fragment;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent,
			boolean isScrolling) {
		// Indexes past the data size yield null before any inflation.
		if (index >= getCount()) {
			return null;
		}
		ViewHolder holder = null;
		// For a new row the holder is only filled here; it is attached to the view later, inside
		// the try block.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.collection_app_list_item,
					null);
			holder.appImage = (ImageView) convertView
					.findViewById(R.id.app_item_img);
			holder.appName = (TextView) convertView
					.findViewById(R.id.app_item_name);
			holder.appSize = (TextView) convertView
					.findViewById(R.id.app_item_size);
			holder.appDownload = (DownloadButton) convertView
					.findViewById(R.id.app_item_download_btn);
			holder.appTimes = (TextView) convertView
					.findViewById(R.id.app_item_download_times);
			holder.appRankTag = (TextView) convertView
					.findViewById(R.id.app_item_rank_tag);
			holder.appCollectionBtn = (Button) convertView
					.findViewById(R.id.app_item_collect_btn);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			Map<String, Object> data = mDataList.get(index);
			// appState must be stored as a Byte; a missing value or a different type throws, and
			// the catch below turns that into a null row.
			byte appState = (Byte) data.get("appState");
			String iUrl = (String) data.get("appIUrl");
			String dUrl = (String) data.get("appDUrl");
			// The icon is loaded only when a handler exists, so rows bound before one is set show
			// no new image.
			if (mHandler != null) {
				YWHttpManager.getInstance().getImageLoader()
						.loadDrawable(iUrl, holder.appImage, mHandler);
			}

			convertView.setTag(holder);
			// 设置index
			convertView.setTag(R.id.pp_list_item, index + 1);
			convertView.findViewById(R.id.pp_app_list_item).setTag(
					data.get("appId"));
			// Listeners are created again on every bind, so a recycled row always reports to the
			// fragment with the tags of its current item.
			convertView.findViewById(R.id.pp_app_list_item)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mFragment.onListItemClick(v);
						}
					});
			convertView.findViewById(R.id.app_item_download_btn)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mFragment.onListItemDownloadClick(v);
						}
					});
			// 取消收藏
			convertView.findViewById(R.id.app_item_collect_btn)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mFragment.onCancellCollectionClick(v);
						}
					});

			holder.appImage.setTag(iUrl);
			holder.appName.setText((String) data.get("appName"));
			holder.appSize.setText((String) data.get("appSize"));
			holder.appTimes.setText(StringUtils.toDownloadCount((String) data
					.get("appDownTimes")));
			// The download button carries the whole data map and the download URL under separate
			// keys for the download handler.
			holder.appDownload.setTag(R.id.pp_app_list_item, data);
			holder.appDownload.setTag(R.id.app_item_download_btn, dUrl);
			setAppDownloadContent(appState, holder.appDownload);

			holder.appImage.setTag(iUrl);
			convertView.setTag(R.id.app_item_name, data.get("appId"));
			// The collect button's tag is the app ID that the cancel-collection handler receives
			// as its view.
			holder.appCollectionBtn.setTag(data.get("appId"));
			holder.appSize.setTag(dUrl);// 记录下载链接
			holder.appName.setTag((String) data.get("appBundleId"));
			holder.appDownload.setTag(R.id.app_item_text_layout,
					data.get("appType"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return convertView;
	}

}
