/*
 * Launches the app through Start.launch(null) with StandInServer started and checks that it lands
 * on MainTabActivity with all six tab titles shown.
 */
package com.yw.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

import com.yw.store.start.Start;
import com.yw.stub.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherReachesMainTabScreenWithSixTabs() throws Exception {
		StandInServer.start();
		Activity activity = Start.launch(null);
		assertEquals(MainTabActivity.class, activity.getClass());
		List<String> texts = Start.texts(activity.getWindow().getDecorView());
		// Titles are read from string resources, so the check follows their text; the full text
		// list is the failure message.
		int[] titles = { R.string.main_tab_home, R.string.main_tab_recommend, R.string.main_tab_game,
				R.string.main_tab_ring, R.string.main_tab_wallpaper, R.string.main_tab_more };
		for (int title : titles) {
			assertTrue(texts.toString(), texts.contains(activity.getString(title)));
		}
	}
}
