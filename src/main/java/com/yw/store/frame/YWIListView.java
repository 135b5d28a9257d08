/*
 * Contract for a list view with pull-down refresh and load-more. It takes a listener for refresh
 * and load-more events and begin and complete calls that carry a success flag. getParent,
 * setVisibility and getVisibility match View's own signatures, so a View subclass meets them
 * without extra code.
 */
package com.yw.store.frame;

import android.view.View;
import android.view.ViewParent;

public interface YWIListView {
	public static interface OnRefreshListener {
		public void onRefresh(YWIListView listView);
		public void onPreLoadMore(YWIListView listView);
		public void onLoadMore(YWIListView listView);
		public void onReLoadMore(YWIListView listView);
	}
	
	public void setOnRefreshListener(OnRefreshListener listener);
	public void setAdapter(YWRefreshListAdapter adapter);
	
	public YWRefreshListAdapter getAdapter();
	public void setDownRefreshable(boolean can);
	public void setUpRefreshable(boolean can);
	public void setEmptyView(View view);
	
	public void firstLoadingStart();
	public void firstLoadingComplete(boolean hasSuccess);
	public void refreshLoading();
	public void refreshComplete(boolean hasSuccess);
	public void loadNextComplete(boolean hasSuccess);
	
	public void reStartLoadingAnimIfNeed();
	public void reStartLoadingMoreAnimIfNeed();
	
	
	public ViewParent getParent();
	
	public void setVisibility(int visibility);
	public int getVisibility();
}
