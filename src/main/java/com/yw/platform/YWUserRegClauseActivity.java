/*
 * Shows a layout with a close button whose only action is finish(), so pressing it returns to the
 * previous screen. The text view, the linear layout and the display fetched from the window
 * manager are looked up but not otherwise used here.
 */
package com.yw.platform;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class YWUserRegClauseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(com.yw.store.R.layout.download_mamager_two_listview);

		TextView mTextView = (TextView) findViewById(com.yw.store.R.id.ystore_iso_bottom_textview);
		LinearLayout ll = (LinearLayout) findViewById(com.yw.store.R.id.ystore_iso_scrollview_child);

		WindowManager wm = getWindowManager();
		wm.getDefaultDisplay();

		 Button btn = (Button) findViewById(com.yw.store.R.id.ystore_iso_bottom_loadingimage);
		 // The listener closes only this activity and leaves the rest of the task's back stack
		 // untouched.
		 btn.setOnClickListener(new View.OnClickListener() {
		
		 @Override
		 public void onClick(View v) {
		 finish();
		 }
		 });
		
		super.onCreate(savedInstanceState);
	}
	
	

}
