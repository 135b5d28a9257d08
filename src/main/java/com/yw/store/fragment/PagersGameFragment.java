/*
 * Pager fragment whose pages come from the game adapter, chosen in initCreateRes during onCreate.
 */
package com.yw.store.fragment;

public class PagersGameFragment extends PagersBaseFragment {

	public static PagersGameFragment getInstance() {
		PagersGameFragment fragment = new PagersGameFragment();
		return fragment;
	}

	@Override
	public void initCreateRes() {
		mFragmentAdapter = createAdapter(FRAGMENT_ADAPTER_GAME);
	}
}
