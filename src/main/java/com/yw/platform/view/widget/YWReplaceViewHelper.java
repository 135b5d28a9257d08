/*
 * Holds the platform frame: a title bar with back button, progress bar and close button, above a
 * content area that shows one page at a time. init must run before the other methods, since it
 * inflates the frame and finds these views. The close button finishes the activity, while the back
 * button runs whatever setOnBackListener was given.
 */
package com.yw.platform.view.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yw.platform.R;

/**
 * 平台界面框架:标题栏和内容区
 */
public class YWReplaceViewHelper {
	private View mFrameView;
	private TextView mTitle;
	private View mBack;
	private View mProgress;
	private ViewGroup mContent;

	public void init(final Activity activity) {
		mFrameView = LayoutInflater.from(activity).inflate(R.layout.yw_frame, null);
		mTitle = (TextView) mFrameView.findViewById(R.id.yw_title_txt_id);
		mBack = mFrameView.findViewById(R.id.yw_title_left_btn_id);
		mProgress = mFrameView.findViewById(R.id.yw_title_progress_bar_id);
		mContent = (ViewGroup) mFrameView.findViewById(R.id.yw_content);
		mFrameView.findViewById(R.id.yw_title_right_btn_id).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						activity.finish();
					}
				});
	}

	public View getFrameView() {
		return mFrameView;
	}

	public void setOnBackListener(View.OnClickListener listener) {
		mBack.setOnClickListener(listener);
	}

	public void showView(String title, View view) {
		mTitle.setText(title);
		// Removing first keeps exactly one page in the content area.
		mContent.removeAllViews();
		mContent.addView(view);
	}

	public void showProgress(boolean show) {
		mProgress.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void onDestory() {
		mContent.removeAllViews();
	}
}
