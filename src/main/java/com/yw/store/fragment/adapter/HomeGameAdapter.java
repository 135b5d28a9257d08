/*
 * Drives the home game pager with one AppListViewFragment per game category. The constructor
 * points mItemArray and titleResIdArray at the five-entry new arrays, so getCount returns 5 and
 * the four-entry old arrays are not read by the code shown. getItem maps positions 0 to 3 to fixed
 * category ids and anything higher to the crack category. getPageTitle indexes titleResIdArray
 * directly, so titles exist only for positions 0 to 4.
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

public class HomeGameAdapter extends FragmentPagerAdapter {

    private static final String TAG = "HomeGameAdapter";
    private Context mContext;
    private String[] mItemArray = null;
    private int[] titleResIdArray = null;
    
    private String[] mOldItemArray = {"inland", "Europe&America", "Japan&South Korea", "Taiwan"};
    private int[] oldTitleResIdArray = {R.string.main_game_inland, R.string.main_game_ea, R.string.main_tab_jsk,
            R.string.main_tab_tw};
    
    private String[] mNewItemArray = {"inland", "Europe&America", "Japan&South Korea", "Taiwan", "crack"};
    private int[] newTitleResIdArray = {R.string.main_game_inland, R.string.main_game_ea, R.string.main_tab_jsk,
            R.string.main_tab_tw, R.string.main_game_crack};

    public HomeGameAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
        // Swapping these two references together is what switches the tab set; the item and title
        // arrays must always stay paired and equal in length.
        mItemArray = mNewItemArray;
        titleResIdArray = newTitleResIdArray;
    }

    @Override
    public Fragment getItem(int position) {
        YWLogger.i(TAG, "getItem " + position);
        // Position 4, the fifth tab, and any position above 3 fall through to the crack category,
        // matching the fifth title.
        return position == 0 ? AppListViewFragment.getInstance(CategoryContants.GAME_SECOND_CHINA_ID)
                    : position == 1 ? AppListViewFragment.getInstance(CategoryContants.GAME_SECOND_JAPAN_ID)
                            : position == 2 ? AppListViewFragment.getInstance(CategoryContants.GAME_SECOND_KOREA_ID)
                                    : position == 3 ? AppListViewFragment.getInstance(CategoryContants.GAME_SECOND_HK_ID)
                                            : AppListViewFragment.getInstance(CategoryContants.GAME_SECOND_CRACK_ID);
    }

    @Override
    public int getCount() {
        return mItemArray.length;
    }
    
    @Override
    public long getItemId(int position) {
        // Ids run from 1100 to 1104 for the five pages.
        return position + 1100;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(titleResIdArray[position]);
    }

}
