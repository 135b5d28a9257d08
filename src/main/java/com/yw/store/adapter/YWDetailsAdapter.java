/*
 * Supplies the two tabs of the app details pager: the description page at position 0 and the
 * review page otherwise. The same data map set through setData is handed to both fragments.
 * setData has to be called before the pager asks for its items.
 */
package com.yw.store.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.yw.store.R;
import com.yw.store.fragactivity.fragment.APPDetailsFragment;
import com.yw.store.fragactivity.fragment.AppReviewFragment;

import java.util.Map;

public class YWDetailsAdapter extends FragmentPagerAdapter {

  /**
   * The title order matches getItem: index 0 is description and index 1 is review; getCount's 2
   * must stay equal to this array's length.
   */
  private int[] titleResIdArray = { R.string.app_desc, R.string.app_review };

  private Context mContext;

  private Map<String, Object> mData;

  public YWDetailsAdapter(Context context, FragmentManager fm) {
    super(fm);
    mContext = context;
  }

  /**
   * Only fragments created after this call see the new map; fragments already made keep the map
   * they were given.
   */
  public void setData(Map<String, Object> data) {
    mData = data;
  }

  @Override
  public Fragment getItem(int position) {
    return position == 0 ? APPDetailsFragment.getInstance(mData)
        : AppReviewFragment.getInstance(mData);
  }

  @Override
  public int getCount() {
    return 2;
  }

  @Override
  public long getItemId(int position) {
    // The position is used as the ID, so each tab keeps a stable ID.
    return position;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return mContext.getString(titleResIdArray[position]);
  }
}
