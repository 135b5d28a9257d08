/*
 * Shows two or three tabs from one inflated layout above a ViewPager and keeps the highlighted tab
 * in step with the pager's page. setViewPager makes this view the pager's page-change listener and
 * calls notifyDataSetChanged, which builds one TabHolder per page and then selects a tab through
 * setCurrentItem. Page events from the pager are passed on to the listener given to
 * setOnPageChangeListener. Tab clicks move the pager, and a click on the tab already shown also
 * fires the reselect listener.
 */
package com.yw.store.indicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yw.store.R;

public class DetailTabPageIndicator extends LinearLayout implements PagerIndicator {
	/**
	 * Text shown on a tab whose adapter returns a null page title.
	 */
	private static final CharSequence EMPTY_TITLE = "title";

	/**
	 * Callback for a click on the tab whose page is already current; position is that tab's index.
	 */
	public interface OnTabReselectedListener {

		void onTabReselected(int position);
	}

	/**
	 * One listener shared by all tab views. The old page is read before moving the pager so that a
	 * click on the current tab can be told apart; on a real change the pager reports
	 * onPageSelected back to this view, which redraws the tabs.
	 */
	private final View.OnClickListener mTabClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			int oldSelected = mViewPager.getCurrentItem();

			int newSelected = getClickIndex(view);

			mViewPager.setCurrentItem(newSelected);

			if ((oldSelected == newSelected) && (mTabReselectedListener != null))
				mTabReselectedListener.onTabReselected(newSelected);
		}
	};
	/**
	 * Only direct child of this view; notifyDataSetChanged clears and refills it on every rebuild.
	 */
	private final LinearLayout mTabLayout;
	private ViewPager mViewPager;
	/**
	 * Outside listener that receives each page event this view gets, since the pager holds only
	 * this view as its listener.
	 */
	private ViewPager.OnPageChangeListener mListener;
	private OnTabReselectedListener mTabReselectedListener;
	/**
	 * Last index passed to setCurrentItem; kept across rebuilds and clamped to the new page count.
	 */
	private int mSelectedTabIndex;
	
	/**
	 * Maps a clicked view back to its tab index by identity against each holder's root view;
	 * returns -1 when no holder owns the view.
	 */
	private int getClickIndex(View view){
		int index = -1;
		for(int i=0;i<mHolderArray.length;i++){
			if(mHolderArray[i].getmView()==view){
				index = i;
				break;
			}
		}
		return index;
	}
	
	public DetailTabPageIndicator(Context context) {
		this(context, null);
	}

	public DetailTabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Tab content goes into this inner layout, sized to match the parent on both axes (-1 is
		// MATCH_PARENT).
		mTabLayout = new LinearLayout(getContext());

		addView(mTabLayout, new ViewGroup.LayoutParams(-1, -1));
	}

	public void setOnTabReselectedListener(
			OnTabReselectedListener tabReselectedListener) {
		this.mTabReselectedListener = tabReselectedListener;
	}

	public void onPageScrollStateChanged(int arg0) {
		if (this.mListener != null)
			this.mListener.onPageScrollStateChanged(arg0);
	}

	public void onPageScrolled(int arg0, float arg1, int arg2) {
		if (this.mListener != null)
			this.mListener.onPageScrolled(arg0, arg1, arg2);
	}

	/**
	 * Redraws the tabs for the page the pager moved to before forwarding the event.
	 */
	public void onPageSelected(int arg0) {
		setCurrentItem(arg0);
		if (this.mListener != null)
			this.mListener.onPageSelected(arg0);
	}

	/**
	 * Detaches this view from any previously bound pager. A pager must be bound before
	 * setCurrentItem or notifyDataSetChanged, which both use it.
	 */
	public void setViewPager(ViewPager view) {
		if (this.mViewPager != null) {
			this.mViewPager.setOnPageChangeListener(null);
		}

		PagerAdapter adapter = view.getAdapter();

		// Tab count and titles come from the adapter, so a pager without one is refused.
		if (adapter == null)
			throw new IllegalStateException(
					"ViewPager does not have adapter instance.");

		this.mViewPager = view;

		// Replaces any listener the pager held; other code should register through
		// setOnPageChangeListener here to keep receiving page events.
		view.setOnPageChangeListener(this);

		notifyDataSetChanged();
	}

	/**
	 * Builds the tabs first, then overrides the remembered selection with initialPosition.
	 */
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);

		setCurrentItem(initialPosition);
	}

	/**
	 * Wraps one tab's root view with its title text and its update tag text, both looked up by id
	 * inside that view.
	 */
	private class TabHolder{
		private int mIndex;
		private View mView;
		private TextView mText;
		private TextView mUpdate;

		/**
		 * @return the mIndex
		 */
		public int getmIndex() {
			return mIndex;
		}

		/**
		 * @param mIndex the mIndex to set
		 */
		public void setmIndex(int mIndex) {
			this.mIndex = mIndex;
		}

		/**
		 * @return the mView
		 */
		public View getmView() {
			return mView;
		}

		public TabHolder(View v){
			this.mView = v;
			this.mText = (TextView) v.findViewById(R.id.indicator_txt);
			this.mUpdate = (TextView) v.findViewById(R.id.indicator_tag_update);
		}

		public void setUpdateVisibility(int visivility){
			this.mUpdate.setVisibility(visivility);
		}

		public void setUpdateText(String txt){
			this.mUpdate.setText(txt);
		}

		public void setContentText(int ref){
			this.mText.setText(ref);
		}

		public void setContentText(CharSequence txt){
			this.mText.setText(txt);
		}
		
		public void setUpdateBackground(int ref){
			mUpdate.setBackgroundResource(ref);
		}
	}
	/**
	 * One holder per page in page order; rebuilt by notifyDataSetChanged and empty when the page
	 * count is not 2 or 3.
	 */
	TabHolder[] mHolderArray;
	
	/**
	 * Position is the tab's slot, not its index: 0 left, 1 center, 2 right; any other value keeps
	 * the current background and only resets the text color.
	 */
	private void setNormalBackground(TabHolder holder, int position){
		if(position == 0){
			holder.getmView().setBackgroundResource(R.drawable.manager_left_normal);
		}else if(position == 1){
			holder.getmView().setBackgroundResource(R.drawable.manager_center_normal);
		}else if(position == 2){
			holder.getmView().setBackgroundResource(R.drawable.manager_right_normal);
		}
		holder.mText.setTextColor(getContext().getResources().getColor(R.color.sliding));
	}
	/**
	 * Selected counterpart of setNormalBackground, with the same slot numbering and white text.
	 */
	private void setSelectedBackground(TabHolder holder,int position){
		if(position == 0){
			holder.getmView().setBackgroundResource(R.drawable.manager_left_selected);
		}else if(position == 1){
			holder.getmView().setBackgroundResource(R.drawable.manager_center_selected);
		}else if(position == 2){
			holder.getmView().setBackgroundResource(R.drawable.manager_right_selected);
		}
		holder.mText.setTextColor(getContext().getResources().getColor(R.color.white));
	}

	/**
	 * Records the selection, moves the pager, then redraws every tab with its normal or selected
	 * look.
	 */
	public void setCurrentItem(int item) {
		if (this.mViewPager == null)
			throw new IllegalStateException("ViewPager has not been bound.");

		this.mSelectedTabIndex = item;

		this.mViewPager.setCurrentItem(item);

		int tabCount = mHolderArray.length;
		for (int i = 0; i < tabCount; i++) {
			View childTabView = mHolderArray[i].getmView();
			boolean isSelected = i == item;
			childTabView.setSelected(isSelected);
			// 0 = left tab, 1 = center tab, 2 = right tab
			int position = 1;
			// The first tab takes the left shape and the last the right one, so with 2 tabs index
			// 1 gets the right shape and with 3 tabs index 1 gets the center shape.
			if(i==0){
				position = 0;
			}else if(i==tabCount-1){
				position = 2;
			}
			if(!isSelected){
				setNormalBackground(mHolderArray[i],position);
			}
			if(isSelected){
				setSelectedBackground(mHolderArray[i],position);
			}
		}
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.mListener = listener;
	}

	/**
	 * Rebuilds all tabs from the bound pager's adapter.
	 */
	public void notifyDataSetChanged() {
		System.out.println("indicator notifyDataSetChanged");
		this.mTabLayout.removeAllViews();

		ViewPager localViewPager = this.mViewPager;

		PagerAdapter adapter = localViewPager.getAdapter();

		int count = adapter.getCount();
		// Update tags stay visible only for the three-tab layout.
		boolean mHasShow = false;
		mHolderArray = new TabHolder[count];

		View view = null;

		// The layout holds three fixed slots; two pages use it with the middle slot hidden, and
		// any other count shows no tabs.
		if (count == 3) {
			view = inflate(getContext(), R.layout.indicator_tab_layout, null);
			mHasShow = true;
		} else if (count == 2) {
			view = inflate(getContext(), R.layout.indicator_tab_layout, null);
			view.findViewById(R.id.indicator_item_2).setVisibility(View.GONE);
		}
		
		// Leaves an empty holder array so setCurrentItem and click lookups find no tabs.
		if (view == null) {
			mHolderArray = new TabHolder[0];
			requestLayout();
			return;
		}
		mTabLayout.addView(view,new LinearLayout.LayoutParams(-1, -1));

		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			if (title == null)
				title = EMPTY_TITLE;
			View item ;
			// First page goes to slot 1, last page to slot 3, any page between to slot 2; with 2
			// pages the slots used are 1 and 3.
			if(i==0){
				item = view.findViewById(R.id.indicator_item_1);
				mHolderArray[i] = new TabHolder(item);
			}else if(i==count-1){
				item = view.findViewById(R.id.indicator_item_3);
				mHolderArray[i] = new TabHolder(item);
			}else{
				item = view.findViewById(R.id.indicator_item_2);
				mHolderArray[i] = new TabHolder(item);
			}
			if(!mHasShow){
				mHolderArray[i].setUpdateVisibility(View.GONE);
			}
			mHolderArray[i].setmIndex(i);
			mHolderArray[i].setContentText(title);
			item.setFocusable(true);
			item.setOnClickListener(mTabClickListener);
		}

		// Keeps the remembered selection inside the new page range, e.g. index 2 with 2 pages
		// becomes 1.
		if (this.mSelectedTabIndex >= count) {
			this.mSelectedTabIndex = (count - 1);
		}
		setCurrentItem(this.mSelectedTabIndex);

		requestLayout();
	}

	private class TabView extends TextView {
		private int mIndex;

		public TabView(Context context) {
			super(context);
		}

		public int getIndex() {
			return this.mIndex;
		}
	}
}
