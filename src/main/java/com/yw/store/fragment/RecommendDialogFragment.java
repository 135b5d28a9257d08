/*
 * Dialog that lists recommended items in pages fetched through YWHttpManager and passes a tapped
 * item back to the MainRecommendFragment that opened it. initRes sets the list adapter,
 * processLoading requests page 0 with tag 4, and each onLoadingNext requests the following page
 * with tag 7. Replies from every request come back to mHandler.
 */
package com.yw.store.fragment;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yw.store.R;
import com.yw.store.dialogfragment.ListDialogFragment;
import com.yw.store.fragment.adapter.YWRecommendListAdapter;
import com.yw.store.service.http.YWHttpManager;

import java.util.List;
import java.util.Map;

public class RecommendDialogFragment extends ListDialogFragment {
	private MainRecommendFragment mainRecommendFragment;

	public static RecommendDialogFragment newInstance(List<Map<String, Object>> list,MainRecommendFragment mainRecommendFragment) {
		RecommendDialogFragment dlg = new RecommendDialogFragment();
		// The framework does not restore this field if it recreates the dialog, but it does
		// restore the target fragment set below, which is why onDialogRecommendClik falls back to
		// getTargetFragment().
		dlg.mainRecommendFragment = mainRecommendFragment;
		dlg.setTargetFragment(mainRecommendFragment, 0);
		return dlg;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(2, R.style.fragment_dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_recommend_frame, null);
		return view;
	}


	@Override
	public void onRefresh(Object object) {
		
	}

	@Override
	public void onLoadingNext(Object object) {
		mInfo.tag = 7;
		// Advances from the 0 set by processLoading, so successive calls request pages 1, 2, 3 and
		// so on.
		mInfo.pageno ++;
		mInfo.catedoryid = 50;
		YWHttpManager.getInstance().getRecommendFromHttp(mInfo, mHandler);
	}

	@Override
	public void initOnCreated() {
		mAppIsoScrollView.setIsTopUpdate(false);
		mAppIsoScrollView.setIsBottomLoad(true);
		Log.i("devuser", "initOnCreated");
		
	}

	@Override
	public void initRes() {
		mResId = 21;

		mAppAdapter = new YWRecommendListAdapter(this, mAttachActivity);
		
	}

	@Override
	public void processLoading() {
		mInfo.tag = 4;
		mInfo.pageno = 0;
		mInfo.catedoryid = 50;
		YWHttpManager.getInstance().getRecommendFromHttp(mInfo, mHandler);
		
	}

	@Override
	public void processMessage(Message msg) {
		// 66: the reply did not parse; it ends the load as a network error does.
		if (msg.what == 66) {
			errorLoading(mInfo);
		}
	}


	public void onDialogRecommendClik(Map<String, Object> data) {
		if (mainRecommendFragment == null) {
			mainRecommendFragment = (MainRecommendFragment) getTargetFragment();
		}
		mainRecommendFragment.onRecommendClik(data);
		
	}

}
