/*
 * Binds installed apps for uninstalling, showing each app's icon, version, size and name from map
 * entries. The package name is tagged on both the row and its uninstall button. A button click
 * hands that button to the fragment's onListItemClick.
 */
package com.yw.store.fragment.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yw.store.R;
import com.yw.store.fragment.BaseFragment;
import com.yw.store.fragment.ListAppFragment;
import com.yw.store.widget.DownloadButton;

public class YWUninstallListAdapter extends YWAppListAdapter {

	private BaseFragment mFragment;

	public YWUninstallListAdapter(ListAppFragment fragment, Context context) {
		super(fragment, context);
		mFragment = fragment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A row is inflated only when none is recycled; content is bound to every row returned.
		try {
			// The holder is local and never stored, so the child views are looked up again on
			// every call.
			ViewHolder holder = new ViewHolder();

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.uninstall_app_list_item, null);
			}
			holder.appImage = (ImageView) convertView.findViewById(R.id.app_item_img);
			holder.appVersion = (TextView) convertView.findViewById(R.id.app_item_version);
			holder.appSize = (TextView) convertView.findViewById(R.id.app_item_size);
			holder.appName = (TextView) convertView.findViewById(R.id.app_item_name);
			holder.appUninstall = (DownloadButton) convertView.findViewById(R.id.app_item_uninstall_btn);

			// 设置图片
			holder.appImage.setImageDrawable((Drawable) mDataList.get(position).get("appIcon"));

			// 设置版本、大小、名称
			holder.appVersion.setText((String) mDataList.get(position).get("appVersion"));
			// Each field is read with a fresh lookup of the same position's map.
			holder.appSize.setText((String) mDataList.get(position).get("appSize"));
			holder.appName.setText((String) mDataList.get(position).get("appName"));

			// 给卸载按钮设置包名
			holder.appUninstall.setTag(mDataList.get(position).get("appPkName"));
			// The row carries the package name as well as the button, so either view identifies
			// the app.
			convertView.setTag(mDataList.get(position).get("appPkName"));

			// Every row gets the same uninstall label and icon; no per-app state is shown.
			holder.appUninstall.setRightText(R.string.btn_uninstall);
			holder.appUninstall.setLeftResource(R.drawable.btn_uninstall_icon);

			// A new listener is set on each bind and replaces the one from the row's earlier use.
			holder.appUninstall.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mFragment.onListItemClick(v);
				}
			});
		} catch (Exception e) {
			// Any failure, such as a cast mismatch or a position out of range, is printed and
			// yields a null row.
			e.printStackTrace();
			return null;
		}

		return convertView;
	}

	public static class ViewHolder {
		public ImageView appImage;
		public TextView appVersion;
		public TextView appSize;
		public TextView appName;
		public DownloadButton appUninstall;
	}

}
