/*
 * Click callbacks a list fragment provides: item clicks, tool-details clicks and a click that does
 * nothing.
 */
package com.yw.store.fragment;

import android.view.View;

public interface InerfaceListFragment {

	public void onListItemClick(View view);

	public void onListItemToolDetails(View view);

	public void onDoNothingClick(View view);

}
