/*
 * One page of the recommend pager. It shows an image whose drawable resource id is passed to
 * newInstance, and it registers itself as the down button's click listener.
 */
package com.yw.store.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.yw.store.R;

public class RecommendViewPagerFragment extends Fragment implements View.OnClickListener {
	public static RecommendViewPagerFragment newInstance(int s) {
		RecommendViewPagerFragment newFragment = new RecommendViewPagerFragment();
		Bundle bundle = new Bundle();
		// Kept in the arguments bundle so the resource id survives the framework recreating the
		// fragment; onCreateView reads it back under the same key.
		bundle.putInt("hello", s);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	public View onCreateView(LayoutInflater inflate, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflate.inflate(R.layout.recommend_viewpager_fragment, null);
		ImageView imag = (ImageView) view.findViewById(R.id.fragment_imagview);
		ImageButton down_button = (ImageButton) view.findViewById(R.id.down_button);
		down_button.setOnClickListener(this);
		imag.setBackgroundResource(getArguments().getInt("hello"));
		return view;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		default:
			break;
		}
	}
}
