/*
 * Binds app maps to app_list_item rows for an adapter built on YWRefreshListAdapter. It uses
 * YWAppListAdapter.ViewHolder and the same tag layout as YWAppListAdapter, so the fragment's click
 * handlers and updateAppDownloadContent work on these rows too. mDataList, mInflater, mHandler,
 * mContext, mFragment and setAppDownloadContent are inherited from the base class.
 */
package com.yw.store.fragment.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.yw.store.R;
import com.yw.store.base.YWBaseImageCache;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.frame.YWRefreshListAdapter;
import com.yw.store.service.http.YWHttpManager;
import com.yw.store.utils.StringUtils;
import com.yw.store.widget.DownloadButton;

import java.util.Map;

public class YWAppListViewAdapter extends YWRefreshListAdapter{
	public YWAppListViewAdapter(Fragment fragment, Context context,
			YWViewInfo pageInfo) {
		super(fragment, context, pageInfo);
	}
	public YWAppListViewAdapter(Fragment fragment, Context context) {
		super(fragment, context);
	}
	/**
	 * Rebinds the whole row on every call, taking the holder from a given convertView's tag. Any
	 * exception while binding makes it return null; causes include a position past the list end, a
	 * missing "appState" entry failing to unbox, or a wrong value type.
	 */
	public View getView(int position, View convertView,ViewGroup parent , boolean needUpdate) {
        YWAppListAdapter.ViewHolder holder =null ;
        if ( convertView == null) {
            holder = new YWAppListAdapter.ViewHolder() ;
            convertView = mInflater.inflate(R.layout.app_list_item, null);

            holder.appImage = (ImageView)convertView.findViewById(R.id.app_item_img) ;
            holder.appName = (TextView)convertView.findViewById(R.id.app_item_name) ;
            holder.appSize = (TextView)convertView.findViewById(R.id.app_item_size) ;
            holder.appDownload = (DownloadButton)convertView.findViewById(R.id.app_item_download_btn) ;
            holder.appTimes = (TextView)convertView.findViewById(R.id.app_item_download_times) ;
            holder.appRankTag = (TextView)convertView.findViewById(R.id.app_item_rank_tag) ;
            holder.appCollectionBtn= (Button) convertView.findViewById(R.id.app_item_collect_btn);
            holder.appOverview = (TextView)convertView.findViewById(R.id.app_item_overview) ;
        }else{
            holder = (YWAppListAdapter.ViewHolder)convertView.getTag() ;
        }
        try {
            Map<String,Object> itemInfo = mDataList.get(position);
            byte appState = (Byte) itemInfo.get("appState");
            String iUrl = (String) itemInfo.get("appIUrl");
            String dUrl = (String) itemInfo.get("appDUrl");

            // Without a handler, no icon is requested and the row keeps the layout's image.
            if (mHandler !=null){
                YWHttpManager.getInstance().getImageLoader().
                        loadDrawable(iUrl, holder.appImage,YWBaseImageCache.getDefaultIconBitmap(mContext), mHandler);
            }

            convertView.setTag(holder);
            convertView.setTag(R.id.pp_list_item ,position+1);
            convertView.findViewById(R.id.pp_app_list_item).setTag(itemInfo.get("appId")) ;

            //动态设置点击事件
            convertView.findViewById(R.id.pp_app_list_item).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                	mFragment.onListItemClick(view);
                }
            });
            convertView.findViewById(R.id.app_item_download_btn).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                	mFragment.onListItemDownloadClick(view);
                }
            });
            // Always shows the rank as position+1 in plain text, with no special case for the top
            // three and no page offset.
            int rank = position+1 ;
            holder.appRankTag.setText( "" + rank );
            holder.appImage.setTag(iUrl) ;
            holder.appOverview.setText((String) itemInfo.get("desc")) ;
            holder.appName.setText( (String) itemInfo.get("appName") );
            holder.appSize.setText((String) itemInfo.get("appSize")) ;
            holder.appTimes.setText(StringUtils.toDownloadCount((String)itemInfo.get("appDownTimes"))) ;
            // Stores the row map, download URL and app type on the button for
            // updateAppDownloadContent and the fragment's click handlers to read back.
            holder.appDownload.setTag(R.id.pp_app_list_item, itemInfo) ;
            holder.appDownload.setTag(R.id.app_item_download_btn, dUrl) ;
            setAppDownloadContent(appState , holder.appDownload) ;
            holder.appImage.setTag(iUrl) ;
            convertView.setTag(R.id.app_item_name,itemInfo.get("appId")) ;
            holder.appSize.setTag(dUrl) ;
            holder.appName.setTag((String)itemInfo.get("appBundleId") ) ;
            holder.appDownload.setTag(R.id.app_item_text_layout, itemInfo.get("appType"));
        } catch (Exception ex) {
            convertView = null;
            ex.printStackTrace();
        }
        return convertView;
    }
}
