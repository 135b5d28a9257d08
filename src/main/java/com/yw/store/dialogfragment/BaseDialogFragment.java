/*
 * Base for the store's dialog fragments. It keeps the host activity and its display metrics from
 * onAttach and loads a rotation animation in onCreate. In onActivityCreated it wires an optional
 * close icon to dismiss the dialog and sizes an optional container to nearly fill the screen.
 * isDestoryView is cleared when a view is built and set when it is torn down, so subclasses can
 * skip view work that arrives after teardown. mHandler stays null here; getHandler just returns
 * it, and subclasses assign it.
 */
package com.yw.store.dialogfragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.yw.store.R;

public class BaseDialogFragment extends DialogFragment {
	private DisplayMetrics metrics;
	
	private ImageView mDelBtn;
	
	protected Handler mHandler = null;
	protected FragmentActivity mAttachActivity = null;
	
	/* whether current fragment is in destory view */	
	protected boolean isDestoryView = false;
	protected boolean isShowSuccess = false;
	protected boolean mHasUpdate = false;
	protected Animation mLoadingAnimation;
	
	@Override
	public void onAttach(Activity activity) {
		// The cast requires the host to be a FragmentActivity. Metrics are read here because
		// onActivityCreated needs them for sizing.
		mAttachActivity = (FragmentActivity)activity;
		metrics = mAttachActivity.getResources().getDisplayMetrics();
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
		mLoadingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isDestoryView = false;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		mDelBtn = (ImageView) getView().findViewById(R.id.dialog_del_icon);
		if (mDelBtn != null) {
			mDelBtn.setOnClickListener(mDelClickListener);
		}
		
		RelativeLayout dialogContainer = (RelativeLayout) getView().findViewById(R.id.dialog_container);
		if(null != dialogContainer){
			ViewGroup.LayoutParams layoutParams = dialogContainer.getLayoutParams();
			// The margins are scaled by density. On a 1080x1920 screen at density 3, the container
			// becomes 1080-60=1020 wide and 1920-240=1680 tall.
			layoutParams.width = (int) (metrics.widthPixels - 20 * metrics.density);
			layoutParams.height = (int) (metrics.heightPixels - 80 * metrics.density);
		}
		
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		isDestoryView = true;
		super.onDestroyView();
	}
	private View.OnClickListener mDelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			deleteDialog();
		}
	};
		
	private void deleteDialog() {
		dismiss();
	}
	
	/**
	 * get handler
	 * @return mHandler 
	 */
	public Handler getHandler() {
		return mHandler;
	}

	public boolean isHasContentView() {
		return getView() != null;
	}
}
