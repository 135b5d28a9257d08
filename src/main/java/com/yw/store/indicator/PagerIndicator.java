/*
 * Contract for a view that follows a ViewPager's page events, binds to a pager, selects pages,
 * forwards events to one listener and rebuilds on adapter change.
 */
package com.yw.store.indicator;

import android.support.v4.view.ViewPager;

public abstract interface PagerIndicator extends ViewPager.OnPageChangeListener
{
  public abstract void setViewPager(ViewPager paramViewPager);

  public abstract void setViewPager(ViewPager paramViewPager, int paramInt);

  public abstract void setCurrentItem(int paramInt);

  public abstract void setOnPageChangeListener(ViewPager.OnPageChangeListener paramOnPageChangeListener);

  public abstract void notifyDataSetChanged();
}
