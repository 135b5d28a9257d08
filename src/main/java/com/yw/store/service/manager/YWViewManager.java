/*
 * Static helpers for list rows and labels: two methods record a finished download in a row's data
 * map and post the matching button redraw to a Handler, two set a Button's top drawable, and two
 * build coloured spans for user names. The download helpers take weak references and clear them
 * once read, so each reference gives up its target at most once. The UI change itself runs inside
 * handler.post, on the handler's thread.
 */
package com.yw.store.service.manager;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;

import com.yw.store.R;
import com.yw.store.base.YWLogger;
import com.yw.store.fragment.adapter.YWAppListAdapter;
import com.yw.store.fragment.adapter.YWRingListAdapter;
import com.yw.store.widget.DownloadButton;

import java.lang.ref.WeakReference;
import java.util.Map;

public class YWViewManager {

	/**
	 * Puts the ring's path under "ringUrl" and state 1 under "ringState". The path is the local
	 * file found by name or, when none is found, the map's existing "ringUrl". If the map
	 * reference is empty, filePath stays null and null is written into the tags below.
	 */
	public static void updateRingListItemButton(final Handler handler,
			String fileName,
			WeakReference<Map<String, Object>> wkMap,
			WeakReference<DownloadButton> wkBtn) {
		final DownloadButton appDownload;
		
		String filePath = null;
		if(wkMap != null && wkMap.get() != null) {
			String downloadUrl = (String) wkMap.get().get("ringUrl");
			filePath = YWFileManager.getRingFilePathByName(fileName);
			if(filePath == null) {
				filePath = downloadUrl;
			}
			YWLogger.i("Service", "filePath:" + filePath);
			
			wkMap.get().put("ringUrl", filePath);
			wkMap.get().put("ringState", (byte) 1);
			wkMap.clear();
		}

		if(wkBtn != null && wkBtn.get() != null) {
			appDownload = wkBtn.get();
			wkBtn.clear();
			/*编辑与播放和停止按钮绑定的ringFilePath*/
			View btnParent = (View) appDownload.getParent();
			// The button sits two levels below the row view, and that row holds its ViewHolder
			// under the R.id.rl_play tag.
			View itemParent = (View) btnParent.getParent();
			YWRingListAdapter.ViewHolder view = (YWRingListAdapter.ViewHolder) itemParent.getTag(R.id.rl_play);
			view.downloadBtn.setTag(filePath);
			
			/*编辑下载按钮根据的ringFilePath*/
			View itemView = (View) appDownload.getParent();
			itemView.setTag(R.id.name_tv, filePath);
			
			// The redraw is posted only when the button's tag is not the same String object as
			// filePath.
			if(appDownload.getTag(R.id.ring_item_download_btn) != filePath) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						YWRingListAdapter.setRingDownloadBtn(
								(byte) 1, appDownload);
					}
				});
				
			}
		}
	}
	
	/**
	 * Sets "appState" to 3 and redraws the button with state 3 only when its
	 * R.id.app_item_download_btn tag is the same object as the row's "appDUrl". With no map,
	 * downloadUrl stays null, so only a button tagged with null matches.
	 */
	public static void updateAppListItemImageViewIfNeed(Handler handler,
			WeakReference<Map<String, Object>> wkMap,
			WeakReference<DownloadButton> wkBtn) {
		final DownloadButton appDownload;
		String downloadUrl = null;
		if(wkMap != null && wkMap.get() != null) {
			downloadUrl = (String) wkMap.get().get("appDUrl");
			wkMap.get().put("appState", (byte) 3);
			wkMap.clear();
		}
		
		
		if(wkBtn != null && wkBtn.get() != null) {
			appDownload = wkBtn.get();
			wkBtn.clear();
			if(appDownload.getTag(R.id.app_item_download_btn) == downloadUrl) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						YWAppListAdapter.setAppDownloadContent(
								(byte) 3, appDownload);
					}
				});
				
			}
		}
	}

	public static void setBtnTopDrawable(Button btn, int drawable) {
		Drawable top = btn.getResources().getDrawable(drawable);
		// setCompoundDrawables draws with the drawable's current bounds, so they are set to its
		// intrinsic size first.
		top.setBounds(0, 0, top.getIntrinsicWidth(), top.getIntrinsicHeight());
		btn.setCompoundDrawables(null, top, null, null);
	}

	/**
	 * The drawable is used as given, so the caller must have set its bounds.
	 */
	public static void setBtnTopDrawable(Button btn, Drawable top) {
		btn.setCompoundDrawables(null, top, null, null);
	}

	public static void setTextToNormalState(View btn) {
	}

	public static void setTextToPlayingState(View btn) {
	}

	/**
	 * Colours the text before the first space and after the last one. For example, "Ann replied
	 * Bob" gives first 3 and last 11, which colours 0–3 "Ann" and 12–15 "Bob". Text with no space,
	 * a single space, or a leading space is returned unchanged.
	 */
	public static CharSequence getUserName(String userName) {
		String name = userName;
		int first = name.indexOf(' ');
		int last = name.lastIndexOf(' ');
		
		SpannableString spannable = null;
		if (!(first > 0 && last > 0 && last > first)) {
			return userName;
		}
		spannable = new SpannableString(name);
		spannable.setSpan(new ForegroundColorSpan(0xff3399cc),
				0, first, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new ForegroundColorSpan(0xff3399cc),
				last + 1, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	/**
	 * Colours everything up to and including the first colon; for example, "Bob:hi" colours
	 * indices 0–4, which is "Bob:".
	 */
	public static CharSequence getUserNameAndContent(String userNameAndContent) {
		String name = userNameAndContent;
		int last = name.indexOf(':');
		
		SpannableString spannable = null;
		
		spannable = new SpannableString(name);
		spannable.setSpan(new ForegroundColorSpan(0xff3399cc),
				0, last + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return spannable;
	}

}
