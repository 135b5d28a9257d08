/*
 * Pairs a ViewPager with a CircleCircularPageIndicator, both declared inside this layout in XML,
 * for paging through images. After inflation it fixes the pager's offscreen limit and the
 * indicator's dot size and colors. setAdapter shows and binds the indicator only for two or more
 * pages and hides it for a null adapter. Listener registration goes to the indicator, and item
 * selection and adapter lookup go to the pager.
 */
package com.yw.store.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.yw.store.R;
import com.yw.store.indicator.CircleCircularPageIndicator;

public class DetalisImageContentLayout extends RelativeLayout {
	private ViewPager mAdPager;
	private CircleCircularPageIndicator mIndicator;

	public DetalisImageContentLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DetalisImageContentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DetalisImageContentLayout(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		// Both views must exist under ad_pager and ad_indicator in the inflated XML, or the calls
		// below fail.
		mAdPager = (ViewPager) findViewById(R.id.ad_pager);
		mIndicator = (CircleCircularPageIndicator) findViewById(R.id.ad_indicator);
		// Keeps the views of up to five pages on either side alive, so swiping between nearby
		// images doesn't re-create them.
		mAdPager.setOffscreenPageLimit(5);

		final float density = getResources().getDisplayMetrics().density;
		// A dot radius of 3dp in pixels, for example 9 px at density 3.0.
		mIndicator.setRadius(3.0f * density);

		mIndicator.setPageColor(0x88ababab);
		mIndicator.setFillColor(0xffffffff);
	}

	public void setAdapter(PagerAdapter adapter) {
		if (adapter == null) {
			mIndicator.setVisibility(View.GONE);
			mAdPager.setAdapter(null);
		} else {
			// A single image needs no indicator, so it stays hidden and unbound. An empty adapter
			// passes neither check and leaves the indicator's earlier state unchanged.
			if (adapter.getCount() == 1) {
				mIndicator.setVisibility(View.GONE);
			}
			mAdPager.setAdapter(adapter);
			if (adapter.getCount() > 1) {
				mIndicator.setViewPager(mAdPager);
				mIndicator.setVisibility(View.VISIBLE);
			}
		}
	}

	public PagerAdapter getAdapter() {
		return mAdPager.getAdapter();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mIndicator.setOnPageChangeListener(listener);
	}

	public void setCurrentItem(int item, boolean smoothScroll) {
		mAdPager.setCurrentItem(item, smoothScroll);
	}
}
