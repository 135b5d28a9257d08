/*
 * Configures the inherited header-search screen for the ring category. It sets the search
 * category, key type and hint format, and shows a right header button that opens the ring download
 * editor. It places the ring home list in the search container and asks the HTTP manager for hot
 * search keys, which are delivered to mKeyHandler.
 */
package com.yw.store.fragment;

import android.os.Message;
import android.view.View;

import com.yw.store.CategoryContants;
import com.yw.store.R;
import com.yw.store.fragactivity.RingDownloadEditActivity;
import com.yw.store.service.http.YWHttpManager;
import com.yw.store.utils.SwitchActivity;

public class MainRingFragment extends MainHeaderSearchFragment {

	private RingHomeListViewFragment mHomeFragment = null;

	private View.OnClickListener mRightListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SwitchActivity.startSecondLevelActivity(getActivity(), RingDownloadEditActivity.class);
        }
    };

	
    @Override
    void initOnCreate() {
        mSearchSortId = CategoryContants.RING_ID;
        mInfo.keytype = 2;
        mSearchTextFormat = getResources().getString(R.string.search_bar_default_ring_format);
    }

    @Override
    void initOnCreated() {
    	mRightBtn.setVisibility(View.VISIBLE);
    	mRightBtn.setOnClickListener(mRightListener);
    }

    @Override
    void initHomeFragment() {
        // The list fragment is created once and kept, so later calls add the same instance instead
        // of making another.
        if (mHomeFragment == null) {
            mHomeFragment = RingHomeListViewFragment.getInstance();
        }
        mFragmentManager.beginTransaction().add(R.id.search_container, mHomeFragment).commit();
    }

    @Override
    void processLoding() {
        mInfo.tag = 121;
        mInfo.key = "page_head";
        YWHttpManager.getInstance().getHotKeysFromHttp(mInfo, mKeyHandler);
    }

    @Override
    public void processMessage(Message msg) {
        switch (msg.what) {
            case 121:
                break;
        }
    }
}
