/*
 * Lists the wallpapers saved in the download folder as rows of two and supports a selection mode
 * for deleting them. The host answers isCanEdit through WallPaperCallback. When it says no, a tap
 * opens the image browser at that wallpaper. When it says yes, a tap toggles the item's selection,
 * and mDelList tracks the selected item views. selectAll and setWPMarkState walk the rows to mark
 * every item. deleteSelected removes the files named by the selected views' tags and then reloads
 * the list. setWallPaperCallback must be called before any item is tapped.
 */
package com.yw.store.fragactivity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yw.store.R;
import com.yw.store.YWApplication;
import com.yw.store.base.YWBasePath;
import com.yw.store.fragactivity.ImageBrowserActivity;
import com.yw.store.fragment.ListAppFragment;
import com.yw.store.fragment.adapter.YWWallPaperEditListAdapter;
import com.yw.store.service.manager.YWFileManager;
import com.yw.store.utils.SwitchActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 已下载壁纸管理Fragment
 */
public class LocalWallPaperManagerFragment extends ListAppFragment {
	/**
	 * Cached across onCreateView calls and detached from its old parent below, so the same view
	 * can be attached again.
	 */
	private View mRootView = null;
	/**
	 * Item views currently selected for deletion; each view's tag holds its file name.
	 */
	private List<View> mDelList;
	private WallPaperCallback mWallPaperCallback = null;

	public static LocalWallPaperManagerFragment getInstance() {
		LocalWallPaperManagerFragment fragment = new LocalWallPaperManagerFragment();

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.wallpaper_downed_frame, null);
		}
		ViewGroup p = (ViewGroup) mRootView.getParent();
		if (p != null) {
			p.removeView(mRootView);
		}
		return mRootView;
	}

	@Override
	public void initOnCreated() {
		// Neither pull-to-refresh nor paging is enabled, because the list comes from a scan of
		// local files.
		mAppIsoScrollView.setIsTopUpdate(false);
		mAppIsoScrollView.setIsBottomLoad(false);
		// 错误页面
		ViewGroup noRecordsLayout = (ViewGroup) mErrorView.findViewById(R.id.error_no_records);
		noRecordsLayout.setVisibility(View.VISIBLE);

		mErrorView.findViewById(R.id.error_no_records).setVisibility(View.VISIBLE);
		ImageView image = (ImageView) mErrorView.findViewById(R.id.error_no_recodes_logo);
		image.setImageDrawable(getResources().getDrawable(R.drawable.download_logo));
		TextView text = (TextView) mErrorView.findViewById(R.id.error_no_recodes_text);
		text.setText("还没有已下载的哦,赶紧去下一个哦~");
	}

	@Override
	public void initRes() {
		mAppAdapter = new YWWallPaperEditListAdapter(this, getActivity());
		mResId = 26;
		mDelList = new ArrayList<View>(10);
	}

	@Override
	public void processLoading() {
		mInfo.tag = 4;
		YWFileManager.getWallPaperFromWDownedPath(mInfo, getHandler());
	}

	@Override
	public void processMessage(Message msg) {

	}

	public void onItemSelectClick(View v) {
		if (!mWallPaperCallback.isCanEdit()) {
			ViewGroup p = (ViewGroup) v.getParent();
			Intent intent = new Intent();
			intent.setClass(getActivity(), ImageBrowserActivity.class);
			intent.putExtra("picBrowserType", "2");
			int pos = p.indexOfChild(v);
			// The row's tag holds its row index and each row has two items. For example, the
			// second item (pos 1) in row 3 maps to 3*2+1 = 7.
			intent.putExtra("position", (Integer) p.getTag() * 2 + pos);
			// The whole data list is passed to the browser through the application's temporary
			// cache.
			YWApplication.APPLICATION.setTempCacheObject(mAppAdapter.getDataList());
			SwitchActivity.startSecondLevelActivity(getActivity(), intent);
		} else {
			// The selected flag, the layer and mark overlays and membership in mDelList are
			// changed together, so they stay in step.
			if (v.isSelected()) {
				v.setSelected(false);
				mDelList.remove(v);
				v.findViewById(R.id.layer).setVisibility(View.GONE);
				v.findViewById(R.id.mark).setVisibility(View.GONE);
			} else {
				v.setSelected(true);
				mDelList.add(v);
				v.findViewById(R.id.layer).setVisibility(View.VISIBLE);
				v.findViewById(R.id.mark).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Each data map is one row. Rows before the last are treated as full (two items), while the
	 * last row uses the wpPUrl0 and wpPUrl1 keys to see which slots exist. For example, 5
	 * wallpapers make 3 rows, and in row 2 wpPUrl1 is null, so only one item there is selected.
	 * Only items not yet selected are added, so mDelList gets no duplicates.
	 */
	public void selectAll() {
		List<Map<String, Object>> slist = mAppAdapter.mDataList;
		if (slist.size() < 1)
			return;
		int i;
		View rl = null;
		// The loop stops one short, which leaves i pointing at the last row for the code below.
		for (i = 0; i < slist.size() - 1; i++) {
			ViewGroup vg = (ViewGroup) mAppListView.getChildAt(i);
			for (int j = 0; j < 2; j++) {
				rl = vg.getChildAt(j);
				if (!rl.isSelected()) {
					rl.setSelected(true);
					rl.findViewById(R.id.layer).setVisibility(View.VISIBLE);
					rl.findViewById(R.id.mark).setVisibility(View.VISIBLE);
					mDelList.add(rl);
				}
			}
		}
		Map<String, Object> map = slist.get(i);
		ViewGroup vg = (ViewGroup) mAppListView.getChildAt(i);
		// i is reused here as the column index within the last row.
		for (i = 0; i < 2; i++) {
			if (map.get("wpPUrl" + i) == null)
				break;
			rl = vg.getChildAt(i);
			if (!rl.isSelected()) {
				rl.setSelected(true);
				rl.findViewById(R.id.layer).setVisibility(View.VISIBLE);
				rl.findViewById(R.id.mark).setVisibility(View.VISIBLE);
				mDelList.add(rl);
			}
		}
	}

	/**
	 * Counts rows (data maps), not individual wallpapers.
	 */
	public int getItemCount() {
		if (mAppAdapter == null || mAppAdapter.mDataList == null) {
			return 0;
		} else {
			return mAppAdapter.mDataList.size();
		}
	}

	/**
	 * 删除已选择的壁纸
	 */
	public void deleteSelected() {
		for (int i = 0; i < mDelList.size(); i++) {
			String fName = (String) mDelList.get(i).getTag();
			// The tag is a file name relative to the download path; the result of delete is not
			// checked.
			File file = new File(YWBasePath.WDOWNLOADPATH + fName);
			if (file.exists()) {
				file.delete();
			}
		}
		mDelList.clear();
		// Data and views are cleared first so the reload starts from an empty list.
		mAppAdapter.getDataList().clear();
		mAppListView.removeAllViews();

		// The reload is posted to run 300 ms later through the fragment's handler.
		getHandler().postDelayed(new Runnable() {
			public void run() {
				processLoading();
			}
		}, 300);
	}

	/**
	 * 取消已选中的壁纸(置为未选中状态)
	 */
	public void cancelSelected() {
		setWPMarkState(false);
		mDelList.clear();
	}

	/**
	 * Uses the same row-and-column walk as selectAll but sets every slot to the given state and
	 * leaves mDelList untouched.
	 */
	private void setWPMarkState(boolean selected) {
		List<Map<String, Object>> slist = mAppAdapter.mDataList;
		if (slist.size() < 1)
			return;
		int i;
		View rl = null;
		for (i = 0; i < slist.size() - 1; i++) {
			ViewGroup vg = (ViewGroup) mAppListView.getChildAt(i);
			for (int j = 0; j < 2; j++) {
				rl = vg.getChildAt(j);
				rl.setSelected(selected);
				if (selected) {
					rl.findViewById(R.id.layer).setVisibility(View.VISIBLE);
					rl.findViewById(R.id.mark).setVisibility(View.VISIBLE);
				} else {
					rl.findViewById(R.id.layer).setVisibility(View.GONE);
					rl.findViewById(R.id.mark).setVisibility(View.GONE);
				}
			}
		}
		Map<String, Object> map = slist.get(i);
		ViewGroup vg = (ViewGroup) mAppListView.getChildAt(i);
		for (i = 0; i < 2; i++) {
			if (map.get("wpPUrl" + i) == null)
				break;
			rl = vg.getChildAt(i);
			rl.setSelected(selected);
			if (selected) {
				rl.findViewById(R.id.layer).setVisibility(View.VISIBLE);
				rl.findViewById(R.id.mark).setVisibility(View.VISIBLE);
			} else {
				rl.findViewById(R.id.layer).setVisibility(View.GONE);
				rl.findViewById(R.id.mark).setVisibility(View.GONE);
			}
		}
	}

	public interface WallPaperCallback {
		/**
		 * 当前状态是否为编辑状态
		 */
		boolean isCanEdit();
	}

	public void setWallPaperCallback(WallPaperCallback callback) {
		mWallPaperCallback = callback;
	}

}
