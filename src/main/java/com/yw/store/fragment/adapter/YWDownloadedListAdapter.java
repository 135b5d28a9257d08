/*
 * Binds finished-download rows from per-position maps in mDataList, each showing icon, name, size,
 * version and a button that either opens an installed app or installs from its file path; button
 * clicks are passed to the fragment's onListItemDownloadClick.
 */
package com.yw.store.fragment.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yw.store.R;
import com.yw.store.base.YWLogger;
import com.yw.store.fragment.BaseFragment;
import com.yw.store.widget.DownloadButton;

import java.util.Map;

public class YWDownloadedListAdapter extends YWAppListAdapter {
  private static final String TAG = "PPDownloadedListAdapter";
  private BaseFragment mFragment;

  public YWDownloadedListAdapter(BaseFragment fragment, Context context) {
    super(fragment,context);
    mFragment = fragment;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder = null;
    YWLogger.i(TAG, "getView start:" + position);
    // Positions at or past getCount() yield no row.
    if (position >= getCount())
      return null;

    if (convertView == null) {
      holder=new ViewHolder();
      convertView = mInflater.inflate(R.layout.downed_list_item,null);
      holder.appImage = (ImageView) convertView.findViewById(R.id.app_d_img);
      holder.appName = (TextView)convertView.findViewById(R.id.app_d_name);
      holder.appSize = (TextView)convertView.findViewById(R.id.app_d_size);
      holder.appVersion = (TextView)convertView.findViewById(R.id.app_d_version);
      holder.appBtn = (DownloadButton)convertView.findViewById(R.id.app_d_btn);
      holder.appBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          mFragment.onListItemDownloadClick(v);
        }
      });
    }else{
      holder=(ViewHolder) convertView.getTag(R.id.app_d_img);
    }
    // The holder is stored under the R.id.app_d_img key because the plain tag is overwritten with
    // "true" or "false" below.
    convertView.setTag(R.id.app_d_img, holder);
    try {
      Map<String, Object> map = (Map<String, Object>) mDataList.get(position);
      YWLogger.i(TAG, "item info:" + map.toString());
      holder.appImage.setImageDrawable((Drawable) map.get("appIcon"));
      holder.appName.setText((String)map.get("appName"));   
        holder.appSize.setText((String)map.get("appSize")+"");
        holder.appVersion.setText((String)map.get("appVersion")+"");
      String state = (String)map.get("install");
      String path = (String) map.get("appPath");
      String packageName = (String)map.get("appPackageName");
      // "install" must be non-null. "true" tags the button with the package name, "false" with the
      // file path, and other values leave the recycled state.
      if(state.equals("true")) {
          convertView.setTag("true");
          holder.appBtn.setTag(packageName);
          setAppDownloadContent(true,holder.appBtn);
      }else if(state.equals("false")){
          convertView.setTag("false");
          holder.appBtn.setTag(path);
          setAppDownloadContent(false,holder.appBtn);
      }
      ((View)holder.appBtn.getParent()).setTag(packageName);
      holder.appName.setTag(packageName);
    } catch (Exception e) {
      e.printStackTrace();
      // Any binding failure, such as a missing "install" entry, returns null instead of a row.
      return null;
    }
    YWLogger.i(TAG, "getView end:" + position);
    return convertView;
  }
  private class ViewHolder {
    public ImageView appImage;
    public TextView appName;
    public TextView appSize;
    public TextView appVersion;
    public DownloadButton appBtn;
  }
  
  
  /**
   * An installed app gets the open text and icon, otherwise the install text and icon.
   */
  private void setAppDownloadContent(boolean isInstall,DownloadButton appDownload) {
    if(isInstall) {
        appDownload.setRightText(R.string.btn_open);
        appDownload.setLeftResource(R.drawable.btn_open_icon);
    }else {
        appDownload.setRightText(R.string.btn_install);
        appDownload.setLeftResource(R.drawable.btn_install_icon);
    }
  }
  
}
