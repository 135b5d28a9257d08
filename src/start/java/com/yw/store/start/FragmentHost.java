package com.yw.store.start;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The host's activity for a fragment that no screen of the app shows (-Dstart.fragment): the
 * fragment named by the "fragment" extra fills it, with nothing around it. Registered by the host,
 * not in the app's manifest.
 */
public class FragmentHost extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout frame = new FrameLayout(this);
		frame.setId(View.generateViewId());
		setContentView(frame);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(frame.getId(), Fragment.instantiate(this, getIntent().getStringExtra("fragment"))).commit();
		}
	}
}
