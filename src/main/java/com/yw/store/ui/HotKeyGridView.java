/*
 * GridView that swallows every ACTION_MOVE before normal dispatch, so dragging neither scrolls the
 * grid nor reaches its item views, while down, up and cancel events pass through as usual.
 */
package com.yw.store.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * gridview 滚动时不会响应TouchEvent事件
 * 
 *
 */
public class HotKeyGridView extends GridView {

	public HotKeyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HotKeyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HotKeyGridView(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return ev.getAction() == MotionEvent.ACTION_MOVE ? true
				: super.dispatchTouchEvent(ev);
	}

}
