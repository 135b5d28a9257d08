/*
 * A letter index drawn as equal-height rows, one per section object. A touch maps its y position
 * to a row, highlights it, reports the letter once per change to the listener, and shows it in the
 * optional overlay text view. Lifting or cancelling clears the highlight and hides the overlay.
 * setSection replaces the rows and clears the highlight.
 */
package com.yw.store.ringhelper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical letter index. Touching a letter reports it and shows it in the overlay text view.
 */
public class SideBar extends View {
	private Object[] mSections = new Object[0];
	/**
	 * -1 means no row is highlighted.
	 */
	private int mChoose = -1;
	private Paint mPaint = new Paint();
	private TextView mTextDialog;
	private OnTouchingLetterChangedListener mListener;

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setAntiAlias(true);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setTextView(TextView textDialog) {
		mTextDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	public void setSection(Object[] sections) {
		mSections = sections == null ? new Object[0] : sections;
		mChoose = -1;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = mSections.length;
		if (count == 0) {
			return;
		}
		float itemHeight = (float) getHeight() / count;
		for (int i = 0; i < count; i++) {
			mPaint.setColor(i == mChoose ? Color.rgb(0x1E, 0x90, 0xE6) : Color.GRAY);
			mPaint.setFakeBoldText(i == mChoose);
			canvas.drawText(String.valueOf(mSections[i]), getWidth() / 2f,
					itemHeight * i + (itemHeight - mPaint.ascent() - mPaint.descent()) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int count = mSections.length;
		if (count == 0) {
			return false;
		}
		// Example: height 520, 26 sections and y 130 give row 6. Dragging past the bottom gives
		// count or more, which the range check below skips.
		int index = (int) (event.getY() / getHeight() * count);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			mChoose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			invalidate();
			break;
		default:
			setBackgroundColor(0x22000000);
			// The same row again sends nothing, so the listener only hears changes.
			if (index != mChoose && index >= 0 && index < count) {
				String letter = String.valueOf(mSections[index]);
				if (mListener != null) {
					mListener.onTouchingLetterChanged(letter);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(letter);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				mChoose = index;
				invalidate();
			}
			break;
		}
		// Returning true keeps MOVE and UP events coming after DOWN.
		return true;
	}
}
