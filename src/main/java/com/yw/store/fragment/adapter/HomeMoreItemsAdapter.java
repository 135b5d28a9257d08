/*
 * Single-page pager adapter: getCount is fixed at 1, so only position 0 is asked for, and each
 * getItem call returns a new MainMoreFragment. The title is built from the position, giving
 * "title0", and the static mItemArray is not read here.
 */
package com.yw.store.fragment.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.yw.store.fragment.MainMoreFragment;

public class HomeMoreItemsAdapter extends FragmentPagerAdapter {

    private Context mContext;

    public static String[] mItemArray = {"more"};

    public HomeMoreItemsAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        return new MainMoreFragment();
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The only page gets id 2000.
        return position + 2000;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "title" + position;
    }

}
