/*
 * Shows or hides two arrow buttons as the user pages through a ViewPager. The left arrow appears
 * only away from the first page, and the right arrow only before the last page of the given list.
 */
package com.yw.store.listener;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

public class RecommendViewPagerListener implements ViewPager.OnPageChangeListener {
	private ViewPager pager;
	private ImageView left_button,right_button;
	private List<Map<String, Object>> list;

	public RecommendViewPagerListener(ImageView left_button,
			ImageView right_button, List<Map<String, Object>> list) {
		this.pager = pager;
		this.left_button = left_button;
		this.right_button = right_button;
		this.list = list;
	}

	public void onPageScrollStateChanged(int arg0) {

	}

	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	public void onPageSelected(int arg0) {

		if (arg0 != 0) {
			left_button.setVisibility(View.VISIBLE);
		} else {
			left_button.setVisibility(View.GONE);
		}

		// The last index comes from the list size. With a one-item list, page 0 is both first and
		// last, so both arrows end up GONE.
		if (arg0 == (list.size() - 1)) {
			right_button.setVisibility(View.GONE);
		} else {
			right_button.setVisibility(View.VISIBLE);
		}

	}

}
