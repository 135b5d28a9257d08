/*
 * Pager page whose adapter comes from createAdapter(1). The indicator-tag receiver is registered
 * in onCreateView and unregistered in onDestroyView, so it lives exactly as long as the view.
 */
package com.yw.store.fragactivity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yw.store.fragment.PagersBaseFragment;

public class PagersManagerFragment extends PagersBaseFragment {

	@Override
	public void initCreateRes() {
		mFragmentAdapter = createAdapter(1);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		registerIndicatorTagReceiver();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		unregisterIndicatorTagReceiver();
		super.onDestroyView();
	}
}
