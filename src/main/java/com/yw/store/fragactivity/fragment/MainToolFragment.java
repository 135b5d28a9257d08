/*
 * Search page built on SearchBaseFragment that swaps either a pager home page or a result list
 * into R.id.search_container. Each submitted key is recorded through mDbHelper under the type
 * "soft-game". When the typed key is empty, the current hotword is used instead. processLoding
 * asks YWHttpManager for hot keys with tag 121 and key "page_head", and the reply goes to
 * mKeyHandler.
 */
package com.yw.store.fragactivity.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yw.store.R;
import com.yw.store.fragment.PagersToolFragment;
import com.yw.store.fragment.SearchAppItemFragment;
import com.yw.store.service.http.YWHttpManager;

public class MainToolFragment extends SearchBaseFragment {
	private PagersToolFragment mHomeFragment = null;
	private SearchAppItemFragment mSearchItemFragment = null;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	void initOnCreate() {
		mInfo.keytype = 1;
		mSearchTextFormat = getResources().getString(R.string.search_bar_default_format);
	}

	@Override
	public void initHomeFragment() {
		// Created once and reused, so going back from results shows the same home instance.
		if (mHomeFragment == null) {
			mHomeFragment = PagersToolFragment.getInstance();
		}
		mFragmentManager.beginTransaction().replace(R.id.search_container, mHomeFragment).commit();
	}

	@Override
	public void initSearchItemFragment(final String key) {
		// Each search builds a new result fragment for the key, which replaces whatever the
		// container held.
		mSearchItemFragment = SearchAppItemFragment.getInstance(40, key);
		mFragmentManager.beginTransaction().replace(R.id.search_container, mSearchItemFragment).commit();
	}

	@Override
	public void processSearch() {
		String key = getSearchKey();
		// An empty box falls back to the hotword. If that is empty too, nothing is shown or
		// stored.
		if(key.length() == 0){
			key = getCurrentHotword();
			if(key.length() == 0){
				return;
			}
		}
		initSearchItemFragment(key);
		final String type = "soft-game";
		// The key is stored only after the result list has been put in place.
		mDbHelper.insert(type, key);
	}

	@Override
	void processSearch(final String key) {
		initSearchItemFragment(key);
		final String type = "soft-game";
		mDbHelper.insert(type, key);
	}

	@Override
	void initOnCreated() {
	}

	@Override
	public void processLoding() {
		mInfo.tag = 121;
		mInfo.key = "page_head";
		YWHttpManager.getInstance().getHotKeysFromHttp(mInfo, mKeyHandler);
	}

	@Override
	public void processMessage(final Message msg) {
		final int what = msg.what;
	}
}
