/*
 * Shows one ring category as a frameless dialog. The factory stores the title, category id and
 * icon URL, and processLoading and onLoadingNext request pages of that category over HTTP using
 * mInfo's paging state. When the first page completes, the header gets the icon, title, ring count
 * and total size. The row download buttons and the one-key button go through onDownLoadRing, which
 * either syncs a button with its file state or starts a download.
 */
package com.yw.store.dialogfragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.yw.store.R;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.fragment.adapter.YWRingListAdapter;
import com.yw.store.service.http.YWHttpManager;
import com.yw.store.service.manager.YWFileManager;
import com.yw.store.utils.DialogHelper;
import com.yw.store.widget.DownloadButton;
import com.yw.store.widget.YWImageView;

public class RingDialogFragment extends RingListFragment {

	private int mId = -1;

	private String mIconUrl = "";

	private String mTitle = "";

	private YWImageView mCategoryIcon;

	private TextView mCategoryName;

	private TextView mCategoryCount;

	private TextView mCategoryTotalSize;

	private Button mCategoryDownloadBtn;

	public RingDialogFragment() {

	}

	/**
	 * The values go straight onto the fields; if not set, mId stays -1 and the strings stay empty.
	 */
	public static RingDialogFragment getInstance(String title, int id, String iconUrl) {
		RingDialogFragment fragment = new RingDialogFragment();
		fragment.mId = id;
		fragment.mIconUrl = iconUrl;
		fragment.mTitle = title;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, R.style.fragment_dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_ring_frame, null);
	}

	@Override
	public void initOnCreated() {
		// No pull-to-refresh at the top; bottom paging is enabled from the start.
		mAppIsoScrollView.setIsTopUpdate(false);
		mAppIsoScrollView.setIsBottomLoad(true);
		initHeader();
	}

	private void initHeader() {
		View topHeader = getView();
		if (topHeader != null) {
			mCategoryIcon = (YWImageView) topHeader.findViewById(R.id.category_icon);
			mCategoryName = (TextView) topHeader.findViewById(R.id.category_name);
			mCategoryCount = (TextView) topHeader.findViewById(R.id.category_count);
			mCategoryTotalSize = (TextView) topHeader.findViewById(R.id.category_size);
			mCategoryDownloadBtn = (Button) topHeader.findViewById(R.id.onekey_download);
			mCategoryDownloadBtn.setOnClickListener(mDownloadAllListener);
		}
	}

	/**
	 * Acts only on rows that are current children of the list view and calls onDownLoadRing on
	 * each row's download button, then shows a single toast.
	 */
	private View.OnClickListener mDownloadAllListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mAppListView != null) {
				int count = mAppListView.getChildCount();
				for (int i = 0; i < count; i++) {
					View view = mAppListView.getChildAt(i).findViewById(R.id.ring_item_download_btn);
					onDownLoadRing(view);
				}
				DialogHelper.showShortToast(mAttachActivity, R.string.ring_one_key_download_add);
			}
		}
	};

	@Override
	public void initRes() {
		// 8 is not among the base class's mResId cases, so each completed page is added by page
		// number and a refresh reloads only the current page.
		mResId = 8;
		mAppAdapter = new YWRingListAdapter(this, mAttachActivity);
	}

	@Override
	public void processLoading() {
		mInfo.tag = 4;
		mInfo.pageno = 0;
		// The cast to short keeps -1 as -1, but an id above 32767 wraps; for example, 40000
		// becomes -25536.
		mInfo.catedoryid = (short) mId;

		YWHttpManager.getInstance().getRingInfoByCategoryFromHttp(mInfo, getHandler());
	}


	@Override
	public void processMessage(Message msg) {

	}

	@Override
	protected void completeLoading(Object object) {
		// Returns before touching any view once the view is gone, leaving isShowSuccess false.
		if (isDestoryView) {// 视图已销毁，则取消显示
			isShowSuccess = false;
			return;
		}

		final YWViewInfo info = (YWViewInfo) object;

		super.completeLoading(object);

		YWHttpManager.getInstance().getImageLoader().loadDrawable(mIconUrl, mCategoryIcon);
		mCategoryName.setText(mTitle);
		// For example, ringCount 12 shows as 12首.
		mCategoryCount.setText("" + info.ringCount + "首");
		mCategoryTotalSize.setText(info.ringTotalSize);

		isShowSuccess = true;

	}

	@Override
	public void onRefresh(Object object) {
	}

	@Override
	public void onLoadingNext(Object object) {
		mInfo.tag = 7;
		// Incremented before the request, so after the first page 0 the next request asks for page
		// 1.
		mInfo.pageno++;
		mInfo.catedoryid = (short) mId;

		YWHttpManager.getInstance().getRingInfoByCategoryFromHttp(mInfo, getHandler());
	}

	public void onDownLoadRing(View v) {
		ViewGroup downloadLayout = (ViewGroup) v.getParent().getParent();
		TextView nameTv = (TextView) downloadLayout.findViewById(R.id.name_tv);
		// The button must carry a Byte tag under this key, or the unboxing fails.
		byte state = (Byte) v.getTag(R.id.rl_play_area);
		byte realState = YWFileManager.getRingState(nameTv.getText().toString());

		// button state differs from the file state: sync the item instead of downloading
		if (state != realState) {

			// With realState 1 the path is looked up by ring name; otherwise the button's plain
			// tag is kept. Either value is stored on both the button and its row.
			Object filePath;

			if (realState == 1) {
				filePath = YWFileManager.getRingFilePathByName(nameTv.getText().toString());
			} else {
				filePath = v.getTag();
			}

			downloadLayout.findViewById(R.id.ring_item_download_btn).setTag(filePath);
			downloadLayout.setTag(R.id.name_tv, filePath);
			YWRingListAdapter.setRingDownloadBtn(realState, (DownloadButton) v);

		} else if (state == 0) {
			// A download starts only when both states match and equal 0; any other matching state
			// does nothing.
			downloadRing(v);
		}
	}

}
