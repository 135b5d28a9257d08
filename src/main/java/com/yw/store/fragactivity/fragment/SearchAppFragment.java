/*
 * Search screen for apps and games. SearchBaseFragment supplies the search bar, history database
 * and hot-word handling, and this subclass shows results in a child SearchAppItemFragment placed
 * in search_container. The child is created once, from mSortId and the current key; later searches
 * refresh it with the new key instead of replacing it. Every search through processSearch records
 * its key in history under the type "soft-game". processLoding requests the hot keys with tag 121,
 * and they arrive on mKeyHandler rather than the fragment's handler.
 */
package com.yw.store.fragactivity.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yw.store.CategoryContants;
import com.yw.store.R;
import com.yw.store.fragment.SearchAppItemFragment;
import com.yw.store.service.http.YWHttpManager;

public class SearchAppFragment extends SearchBaseFragment {
    private static final String TAG = "SearchAppFragment";
    private SearchAppItemFragment mSearchItemFragment = null;
    /**
     * Initial key from getInstance; when non-empty, initOnCreated puts it into the search bar. For
     * example, getInstance(id, "chess") opens with "chess" already typed.
     */
    private String mKey = "";
    private int mSortId = CategoryContants.GAME_FIRST_LEVEL_ID;

    public static SearchAppFragment getInstance(int sortId, String key) {
        SearchAppFragment fragment = new SearchAppFragment();
        fragment.mKey = key;
        fragment.mSortId = sortId;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    void initOnCreate() {
        mInfo.keytype = 1;
        mSearchTextFormat = getResources().getString(
                R.string.search_bar_default_format);

    }

    @Override
    public void initHomeFragment() {
        // The existing child is reused, so returning home re-attaches the same results fragment
        // without rebuilding it.
        if (mSearchItemFragment == null) {
            mSearchItemFragment = SearchAppItemFragment.getInstance(mSortId,
                    mKey);
        }
        mFragmentManager.beginTransaction()
                .replace(R.id.search_container, mSearchItemFragment).commit();
    }

    @Override
    public void initSearchItemFragment(String key) {
        mKey = key;
        // The first search creates and attaches the child. After that, refreshReLoadingData
        // reloads the same instance with the new key, and no transaction is committed.
        if (mSearchItemFragment == null) {
            mSearchItemFragment = SearchAppItemFragment.getInstance(mSortId,
                    mKey);
            mFragmentManager.beginTransaction()
                    .replace(R.id.search_container, mSearchItemFragment)
                    .commit();
        } else {
            mSearchItemFragment.refreshReLoadingData(mSortId, mKey);
        }
    }

    @Override
    public void processSearch() {
        String key = getSearchKey();

        // fall back to the current hot word when nothing was typed
        if (key.length() == 0) {
            key = getCurrentHotword();
            // With neither typed text nor a hot word, the method stops here: nothing is searched
            // and nothing goes into history.
            if (key.length() == 0) {
                return;
            }
        }

        initSearchItemFragment(key);

        String type = "soft-game";
        // Saved after the search starts, whether the key was typed or taken from the hot word.
        mDbHelper.insert(type, key);
    }

    @Override
    void processSearch(String key) {
        initSearchItemFragment(key);

        String type = "soft-game";
        mDbHelper.insert(type, key);
    }

    @Override
    void initOnCreated() {
        mCancelBtn.setVisibility(View.VISIBLE);
        // The cancel button is shown and wired to the base class's cancel().
        mCancelBtn.setOnClickListener(mCancelListener);
        if (!TextUtils.isEmpty(mKey)) {
            initSearchText(mKey);
        }
    }

    @Override
    public void processLoding() {
        mInfo.tag = 121;
        mInfo.key = "page_head";
        YWHttpManager.getInstance().getHotKeysFromHttp(mInfo, mKeyHandler);
    }

    @Override
    public void processMessage(Message msg) {
        int what = msg.what;

    }

    private View.OnClickListener mCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            cancel();
        }
    };
}
