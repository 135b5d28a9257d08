/*
 * Game search header: sets the search category to the game first-level id with keytype 1, hides
 * the right button, embeds PagersGameFragment in search_container, and loads hot search keys (tag
 * 121, key "page_head"), which are delivered to mKeyHandler. Every message passed to
 * processMessage is ignored.
 */
package com.yw.store.fragment;

import android.os.Message;
import android.view.View;

import com.yw.store.CategoryContants;
import com.yw.store.R;
import com.yw.store.service.http.YWHttpManager;

/**
 * @description the frament of header search Bar
 */
public class MainPagersGameFragment extends MainHeaderSearchFragment{

    private PagersGameFragment mHomeFragment = null;

    @Override
    void initOnCreate() {
        mSearchSortId = CategoryContants.GAME_FIRST_LEVEL_ID;
        mInfo.keytype = 1; // game.
        mSearchTextFormat = getResources().getString(R.string.search_bar_default_format);
    }

    @Override
    void initOnCreated() {
        mRightBtn.setVisibility(View.GONE);
    }

    @Override
    void initHomeFragment() {
        if(mHomeFragment == null) {
            mHomeFragment = PagersGameFragment.getInstance();
        }
        mFragmentManager.beginTransaction().add(R.id.search_container, mHomeFragment).commit();
    }

    @Override
    void processLoding() {
        // load hot search keys.
        mInfo.tag = 121;
        mInfo.key = "page_head";
        YWHttpManager.getInstance().getHotKeysFromHttp(mInfo, mKeyHandler);
    }

    @Override
    public void processMessage(Message msg) {

    }
}
