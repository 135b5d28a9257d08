/*
 * Hosts a tab strip over a ViewPager whose pages come from one of three FragmentPagerAdapters
 * chosen by a subclass. onCreate asks the subclass, through initCreateRes, to fill
 * mFragmentAdapter, normally by calling createAdapter. onActivityCreated then binds that adapter
 * and the indicator to the cached root layout. A subclass may call registerIndicatorTagReceiver to
 * keep per-tab counts on the indicator current from broadcasts, pairing it with
 * unregisterIndicatorTagReceiver on the same activity.
 */
package com.yw.store.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yw.store.R;
import com.yw.store.fragment.adapter.AppManagerAdapter;
import com.yw.store.fragment.adapter.HomeGameAdapter;
import com.yw.store.fragment.adapter.HomeToolAdapter;
import com.yw.store.indicator.TitleTabPageIndicator;
import com.yw.store.utils.StringUtils;

public abstract class PagersBaseFragment extends Fragment {
	/**
	 * Selector values accepted by createAdapter; any other value makes it return null.
	 */
	public static final int FRAGMENT_ADAPTER_MANAGER = 1;
	public static final int FRAGMENT_ADAPTER_GAME = 2;
	public static final int FRAGMENT_ADAPTER_TOOL = 3;

	/**
	 * Inflated once and reused each time the framework asks for this fragment's view again.
	 */
	private View rootView;
	private TitleTabPageIndicator mHeaderIndicator;
	protected ViewPager mFragmentViewPager;
	protected BroadcastReceiver mReceiver;
	protected PagerAdapter mFragmentAdapter = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Skipped when the adapter already exists, so the fragment keeps its pages instead of
		// building a new adapter.
		if (mFragmentAdapter == null)
			initCreateRes();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_pagers,null);
		} 
		// A cached view may still sit in the container of the previous view, and Android throws
		// IllegalStateException when a view that has a parent is added again, so it is detached
		// first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if(parent != null){
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs after onCreateView, so getView() returns the cached root layout here.
		init();
		super.onActivityCreated(savedInstanceState);
	}

	private void init() {
		mHeaderIndicator = (TitleTabPageIndicator) getView().findViewById(R.id.header_indicator);
		mFragmentViewPager = (ViewPager) getView().findViewById(R.id.fragment_pager);
		// Keeps up to four pages on each side of the current one alive, so switching tabs does not
		// rebuild their fragments.
		mFragmentViewPager.setOffscreenPageLimit(4);
		mFragmentViewPager.setAdapter(mFragmentAdapter);
		// One page or none hides the tab strip; two or more show it. Both checks run, so a reused
		// view is reset either way.
		if(mFragmentAdapter.getCount()<=1){
			mHeaderIndicator.setVisibility(View.GONE);
		}
		if(mFragmentAdapter.getCount()>1){
			mHeaderIndicator.setVisibility(View.VISIBLE);
		}
		mHeaderIndicator.setViewPager(mFragmentViewPager);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	public abstract void initCreateRes();
	
	public PagerAdapter createAdapter(int bottomTabIndex) {
		// The child fragment manager makes the pages belong to this fragment rather than to the
		// activity.
		FragmentManager mamager = getChildFragmentManager();
		FragmentPagerAdapter adapter = null;
		switch (bottomTabIndex) {
		case FRAGMENT_ADAPTER_MANAGER:
			adapter = new AppManagerAdapter(getActivity(), mamager);
			break;
		case FRAGMENT_ADAPTER_GAME:
			adapter = new HomeGameAdapter(getActivity(), mamager);
			break;
		case FRAGMENT_ADAPTER_TOOL:
			adapter = new HomeToolAdapter(getActivity(), mamager);
			break;
		default:
			break;
		}
		return adapter;
	}

	protected void registerIndicatorTagReceiver() {
		// Maps each count broadcast to one tab: update counts go to index 0, download counts to 1,
		// install counts to 2. The count arrives as a long extra and is cast to int before
		// StringUtils.addParentheses builds the tab text.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				int count;
				if(action.equals("ACTION_DOWNLOAD_NUM_CHANGE")){
					count = (int)intent.getExtras().getLong("dCount");
					setIndicatorCount(1,StringUtils.addParentheses(count));
				}else if(action.equals("ACTION_UPDATE_NUM_CHANGE")){
					count = (int)intent.getExtras().getLong("uCount");
					setIndicatorCount(0,StringUtils.addParentheses(count));
				}else if(action.equals("ACTION_INSTALL_NUM_CHANGE")){
					count = (int)intent.getExtras().getLong("iCount");
					setIndicatorCount(2,StringUtils.addParentheses(count));
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_DOWNLOAD_NUM_CHANGE");
		filter.addAction("ACTION_UPDATE_NUM_CHANGE");
		filter.addAction("ACTION_INSTALL_NUM_CHANGE");
		// Registered on the activity, so unregistering must use the same activity and the same
		// mReceiver.
		getActivity().registerReceiver(mReceiver, filter);
	}
	
	protected void unregisterIndicatorTagReceiver() {
		getActivity().unregisterReceiver(mReceiver);
	}
	
	/**
	 * Needs init() to have run, since mHeaderIndicator is only looked up there.
	 */
	public void setIndicatorCount(int index, String text) {
		mHeaderIndicator.setTagCount(index, text);
	}
	
	public void setIndicatorTag(int visible) {
		mHeaderIndicator.setTagVisible(visible);
	}
}
