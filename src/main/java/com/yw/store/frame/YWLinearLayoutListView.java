/*
 * Lays out app items as direct children of a LinearLayout, built by the shared YWAppListAdapter
 * held in mAdapter from the parent class. Page loaders ask the adapter for views on a worker
 * thread, then post each addView to mHandler with a delay of index plus 5 ms, so items are
 * attached on the handler's thread in index order. Refresh methods either clear the children and
 * reload page 0, or rebind existing children in place. Most loaders call clearList on the adapter
 * after the last view is built; getView and delView find children through the id string in each
 * item's first child's tag.
 */
package com.yw.store.frame;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.yw.store.fragment.adapter.YWAppListAdapter;

public class YWLinearLayoutListView extends YWListView {

	/**
	 * Created with the view, so it is bound to the constructing thread's looper; every delayed
	 * addView runs there.
	 */
	protected Handler mHandler = new Handler();

	/**
	 * Items requested per call of addPageData.
	 */
	protected static final byte PAGE_BASE_NUM = 20;
	/**
	 * Items requested per call of addRingCategoryPageData.
	 */
	protected static final byte RING_CATEGORY_PAGE_BASE_NUM = 4;

	public YWLinearLayoutListView(Context context) {
		super(context);
	}

	public YWLinearLayoutListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returning false leaves gestures unhandled here, so they pass on to the parent.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

	/**
	 * Never intercepts, so touches always reach the item views.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	/**
	 * Stores the adapter only; no views are built until a load or refresh method runs.
	 */
	public void setAdapter(YWAppListAdapter adapter) {
		mAdapter = adapter;
	}

	public YWAppListAdapter getAdapter() {
		return mAdapter;
	}

	// The tag of each item's first child holds the item id as a string.
	public View getView(Long id) {
		// Each child must be a ViewGroup whose first child carries the tag; a null tag skips that
		// child.
		int count = getChildCount();
		View view = null;
		Object obj = null;
		ViewGroup viewGroup = null;
		String apkId = null;
		for (int i = 0; i < count; i++) {
			view = getChildAt(i);

			if (view == null) {
				continue;
			}

			viewGroup = (ViewGroup) view;
			obj = viewGroup.getChildAt(0).getTag();
			if (obj == null) {
				continue;
			}
			apkId = (String) obj;
			// id is unboxed here, so a null id throws; the first child whose parsed tag equals it
			// is returned.
			if (id == Long.parseLong(apkId)) {
				return view;
			}

		}
		return null;
	}

	public void delView(Long id) {
		int count = getChildCount();
		View view = null;
		Object obj = null;
		ViewGroup viewGroup = null;
		String apkId = null;
		for (int i = 0; i < count; i++) {
			view = getChildAt(i);

			if (view == null) {
				continue;
			}

			viewGroup = (ViewGroup) view;
			obj = viewGroup.getChildAt(0).getTag();
			if (obj == null) {
				continue;
			}
			apkId = (String) obj;
			// Every child with a matching id is removed, not just the first.
			if (id == Long.parseLong(apkId)) {
				removeView(view);
			}

		}

	}

	public void addPageData(final int page, final Handler handler) {
		if (mAdapter != null) {
			new Thread() {
				public void run() {
					View view = null;
					for (int i = 0; i < PAGE_BASE_NUM; i++) {
						view = mAdapter.getView(i, page, null,
								YWLinearLayoutListView.this);

						if (view == null) {
							// A null view ends the page early, and clearList is then not called.
							return;
						}
						final View view1 = view;
						// A delay of i + 5 ms keeps the order: item 0 lands at 5 ms, item 3 at 8
						// ms.
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								YWLinearLayoutListView.this.addView(view1);
							}
						}, i + 5);
					}

					mAdapter.clearList();
				}
			}.start();
		}
	}
	
	public void refreshPage(){
		if(mAdapter!=null){
			// Cancels adds still pending from earlier loads, so they cannot reappear after the
			// children are cleared.
			mHandler.removeCallbacksAndMessages(null);
			if(getChildCount()>0){
				this.removeAllViews();
			}
			addPageData(0, getHandler());
		}
	}

	public void refreshPageAll() {
		if (mAdapter != null) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					int oldCcount = YWLinearLayoutListView.this.getChildCount();
					int newCount = mAdapter.getCount();
					// Old 10 children and 6 items remove children 6 to 9, then rebind 0 to 5 in
					// place.
					if(oldCcount>newCount){
						YWLinearLayoutListView.this.removeViews(newCount, oldCcount-newCount);
						oldCcount=newCount;
					}
					View v = null;
					for (int i = 0; i < newCount; i++) {
						// Old 3 and new 5 rebind children 0 to 2, then post new views 3 and 4 at 8
						// and 9 ms.
						if (i < oldCcount) {
							v = YWLinearLayoutListView.this.getChildAt(i);
							mAdapter.getView(i, v, YWLinearLayoutListView.this);
						} else {

							final View view1 = mAdapter.getView(i, null,
									YWLinearLayoutListView.this);
							if(view1!=null){
								mHandler.postDelayed(new Runnable() {

									@Override
									public void run() {
										YWLinearLayoutListView.this
												.addView(view1);
									}
								}, i + 5);
							}
						}
					}
					mAdapter.clearList();

				}
			});
		}
	}

	public void addPageData() {
		if (mAdapter != null) {
			// Builds only the last item, for example index 6 when the count is 7.
			View view = mAdapter.getView(mAdapter.getCount() - 1, null, this);
			if (view != null) {
				addView(view);
			}
			mAdapter.clearList();
		}
	}

	public void addPageDataAll() {
		if (mAdapter != null) {
			new Thread() {
				public void run() {
					View view = null;
					// Null views are skipped and the loop goes on, so gaps do not stop later
					// items.
					for (int i = 0; i < mAdapter.getCount(); i++) {
						view = mAdapter.getView(i, null,
								YWLinearLayoutListView.this);
						if (view == null) {
							continue;
						}
						final View view1 = view;
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								YWLinearLayoutListView.this.addView(view1);
							}
						}, i + 5);
					}
					mAdapter.clearList();
				}
			}.start();
		}
	}

	public void refreshWPPageAll() {
		if (mAdapter != null) {
			if (getChildCount() > 0) {
				removeAllViews();
			}
			addWPPageDatAll();
		}
	}

	public void addWPPageDatAll() {
		if (mAdapter != null) {
			View view = null;
			// Synchronous and without clearList, so children appear as soon as this returns.
			for (int i = 0; i < mAdapter.getCount(); i++) {
				view = mAdapter.getView(i, null, this);
				if (view != null) {
					addView(view);
				}
			}
		}
	}
	public void addPageDataAllNoDelay(){
		View view = null;
		// No null check on mAdapter here, unlike the other loaders.
		for (int i = 0; i < mAdapter.getCount(); i++) {
			view = mAdapter.getView(i, null,
					YWLinearLayoutListView.this);
			if (view == null) {
				continue;
			}
			addView(view);
		}
		mAdapter.clearList();
	}

	public void addWPPageData(final int page, final Handler handler) {
		if (mAdapter != null) {
			new Thread() {
				public void run() {
					View view = null;
					// Eight items per page; a null view stops the loop, and clearList is not
					// called.
					for (int i = 0; i < 8; i++) {
						view = mAdapter.getView(i, page, null,
								YWLinearLayoutListView.this);

						if (view == null) {
							break;
						}
						final View view1 = view;
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								YWLinearLayoutListView.this.addView(view1);
							}
						}, i + 5);
					}

				}
			}.start();
		}
	}

	public void addRingCategoryPageData(final int page, final Handler handler) {
		if (mAdapter != null) {
			new Thread() {
				public void run() {
					View view = null;
					// A null view returns at once, so clearList only runs after a full page of 4.
					for (int i = 0; i < RING_CATEGORY_PAGE_BASE_NUM; i++) {
						view = mAdapter.getView(i, page, null,
								YWLinearLayoutListView.this);

						if (view == null) {
							return;
						}
						final View view1 = view;
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								YWLinearLayoutListView.this.addView(view1);
							}
						}, i + 5);
					}

					mAdapter.clearList();
				}
			}.start();
		}
	}

	@Override
	public void onItemClick(int position,View view) {
	}
}
