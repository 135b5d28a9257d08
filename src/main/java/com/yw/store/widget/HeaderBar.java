/*
 * A header bar that inflates header_bar into itself and sets the text of its title view. The title
 * view is found in init for bars created in code, and found again in onFinishInflate for bars
 * inflated from XML.
 */
package com.yw.store.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yw.store.R;

public class HeaderBar extends LinearLayout {
	private LinearLayout mLayout;
	private TextView mTitle;

	public HeaderBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HeaderBar(Context context) {
		super(context);
		init();
	}

	private void init() {
		System.out.println(" hrader init");
		mLayout = (LinearLayout) inflate(getContext(), R.layout.header_bar, null);
		// The inflated layout becomes the bar's only child, spanning full width at its content's
		// height.
		addView(mLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mTitle = (TextView) mLayout.findViewById(R.id.header_title_textview);
	}

	@Override
	protected void onFinishInflate() {
		System.out.println(" hrader onFinishInflate");
		// This runs only when the bar is inflated from XML. A bar built in code gets mTitle from
		// init.
		mTitle = (TextView) findViewById(R.id.header_title_textview);
	}

	/**
	 * mTitle must have been found in the inflated layout, or setting the text fails.
	 */
	public void setTitle(String title) {		
		mTitle.setText(title);
	}
	
	public void setTitle(int resid) {
		mTitle.setText(resid);
	}

	public void setLeftOnClickListener(OnClickListener listener) {
	}
}
