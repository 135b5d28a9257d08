/*
 * Supplies the three pages of the app manager pager: position 0 builds a new UpdateFragment,
 * position 1 reuses the shared ManagerDownloadFragment instance, and any other position builds a
 * new InstalledFragment. The page count comes from the static mItemArray and titles are looked up
 * by position in titleResIdArray, so both arrays must keep the same length and order as getItem's
 * chain.
 */
package com.yw.store.fragment.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.yw.store.R;
import com.yw.store.fragment.InstalledFragment;
import com.yw.store.fragment.ManagerDownloadFragment;
import com.yw.store.fragment.UpdateFragment;

public class AppManagerAdapter extends FragmentPagerAdapter {

    private Context mContext;

    public static String[] mItemArray = {"update", "download", "install"};
    private int[] titleResIdArray = {R.string.manager_update, R.string.manager_download,
            R.string.manager_installed};


    public AppManagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? new UpdateFragment() : position == 1 ? ManagerDownloadFragment
                .getInstance() : new InstalledFragment();
    }

    @Override
    public int getCount() {
        return mItemArray.length;
    }

    @Override
    public long getItemId(int position) {
        // Offsets ids by 4000, so positions 0 to 2 give ids 4000 to 4002, apart from the 1100,
        // 1200 and 2000 ranges used by the other pager adapters here.
        return position + 4000;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(titleResIdArray[position]);
    }

}
