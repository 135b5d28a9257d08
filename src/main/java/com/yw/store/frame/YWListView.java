/*
 * Base LinearLayout for the app lists: holds the adapter that subclasses fill and defines the
 * item-click hook. It also opens the app detail screen for a tapped item, passing the app id and a
 * type byte taken from the item's download button.
 */
package com.yw.store.frame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.yw.store.R;
import com.yw.store.fragactivity.AppDetailsActivity;
import com.yw.store.fragment.adapter.YWAppListAdapter;

public abstract class YWListView extends LinearLayout{
	
	protected YWAppListAdapter mAdapter;

	public YWListView(Context context) {
		super(context);
	}

	public YWListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAppDetailActivity(int apkId,View v){
		// The context must be an Activity, or this cast fails.
		Activity topActivity = (Activity) getContext();
		Intent intent =new Intent(topActivity,AppDetailsActivity.class);
		View downloadBtn = v.findViewById(R.id.app_item_download_btn);
		byte appType = 0;
		
		Object o = downloadBtn.getTag(R.id.app_item_text_layout);
		// If the tag is not a Byte, appType stays 0.
		if(o instanceof Byte){
			appType = (Byte) o;
		}
		intent.putExtra("appId", apkId);
		intent.putExtra("appType", appType);
		topActivity.startActivity(intent);
		// When the activity is embedded in a parent, the fade is set on the parent.
		if(topActivity.getParent()!=null){
			topActivity.getParent().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);	
		}else{
			topActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);	
		}
	}
	
	public abstract void onItemClick(int position,View v);
}
