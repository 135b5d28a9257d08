package com.yw.store.start;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import android.widget.TabHost;

/**
 * Host setting: Robolectric's own TabHost shadow keeps tabs in a list and puts the indicators in the
 * TabHost itself; these empty shadows replace it, so the framework's TabHost and TabSpec run, as the
 * support library's FragmentTabHost expects. Named in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
