/*
 * Pager fragment whose pages come from the tool adapter, chosen in initCreateRes during onCreate.
 */
package com.yw.store.fragment;

public class PagersToolFragment extends PagersBaseFragment {

	public static PagersToolFragment getInstance() {
		PagersToolFragment fragment = new PagersToolFragment();
		return fragment;
	}

	@Override
	public void initCreateRes() {
		mFragmentAdapter = createAdapter(FRAGMENT_ADAPTER_TOOL);
	}
}
