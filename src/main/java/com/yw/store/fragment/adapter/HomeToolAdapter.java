/*
 * Drives the home tools pager with four AppListViewFragment pages, one per tool category id.
 * getCount comes from the static mItemArray and titles from titleResIdArray by position, both four
 * entries long and in the same order as getItem's position chain, so a tab added to one array
 * needs a matching entry in the other and a branch in getItem.
 */
package com.yw.store.fragment.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.yw.platform.log.YWLogger;
import com.yw.store.CategoryContants;
import com.yw.store.R;
import com.yw.store.fragment.AppListViewFragment;

public class HomeToolAdapter extends FragmentPagerAdapter {

    private static final String TAG = "HomeToolAdapter";
    private Context mContext;

    public static String[] mItemArray = {"strategy", "modifier", "necessary", "infinite"};
    private int[] titleResIdArray = {R.string.main_tab_strategy, R.string.main_tab_modifier,
            R.string.main_tab_necessary, R.string.main_tab_infinite};

    public HomeToolAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        YWLogger.i(TAG, "getItem " + position);
        // Positions 0 to 2 pick strategy, modifier and necessary; position 3 and anything above
        // fall to the infinite category.
        return position == 0 ? AppListViewFragment.getInstance(CategoryContants.TOOLS_SECOND_STRATEGY_ID)
                    : position == 1 ? AppListViewFragment.getInstance(CategoryContants.TOOLS_SECOND_MODIFIER_ID)
                            : position == 2 ? AppListViewFragment.getInstance(CategoryContants.TOOLS_SECOND_NECESSARY_ID)
                                    : AppListViewFragment.getInstance(CategoryContants.TOOLS_SECOND_INFINITE_ID);		
    }
    
    @Override
    public int getCount() {
        return mItemArray.length;
    }

    @Override
    public long getItemId(int position) {
        // Ids run from 1200 to 1203, apart from the game pager's 1100 range.
        return position + 1200;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(titleResIdArray[position]);
    }

}
