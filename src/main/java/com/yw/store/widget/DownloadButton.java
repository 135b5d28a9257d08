/*
 * A compound view that inflates download_button into itself and exposes an image on the left and a
 * text label on the right. The setters do nothing when a child is missing from the inflated
 * layout, while getRightText needs the text child to be present.
 */
package com.yw.store.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yw.store.R;

public class DownloadButton extends LinearLayout {
	private LinearLayout mLayout;
	private ImageView mLeft;
	private TextView mRight;

	public DownloadButton(Context context, AttributeSet attrs, int defStyle) {
		// defStyle is not forwarded; the parent receives only context and attrs.
		super(context, attrs);
		init();
	}

	public DownloadButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DownloadButton(Context context) {
		super(context);
		init();
	}

	private void init() {
		// The layout is inflated with no parent and then added as this view's single child,
		// filling it.
		mLayout = (LinearLayout) inflate(getContext(), R.layout.download_button, null);
		mLeft = (ImageView) mLayout.findViewById(R.id.btn_img);
		mRight = (TextView) mLayout.findViewById(R.id.btn_txt);
		addView(mLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void setLeftResource(int resId) {
		if (mLeft != null) {
			mLeft.setImageResource(resId);
		}
	}

	public void setRightText(CharSequence text) {
		if (mRight != null) {
			mRight.setText(text);
		}
	}

	public void setRightText(int resId) {
		if (mRight != null) {
			mRight.setText(resId);
		}
	}
	
	/**
	 * mRight must be non-null here, because unlike the setters this getter has no null check.
	 */
	public String getRightText() {
		return mRight.getText().toString();
	}

	public ImageView getLeftImageView() {
		return mLeft;
	}

	public TextView getRightTextView() {
		return mRight;
	}
}
