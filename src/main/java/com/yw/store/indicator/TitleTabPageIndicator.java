/*
 * Shows one equal-width tab per ViewPager page, each with a title and an optional update tag,
 * separated by divider views, and keeps the highlighted tab in step with the pager. setViewPager
 * makes this view the pager's page-change listener and calls notifyDataSetChanged, which inflates
 * a fresh tab row and selects a tab through setCurrentItem. Page events pass on to the listener
 * from setOnPageChangeListener, tab clicks move the pager, and a click on the current tab also
 * fires the reselect listener. setTagCount and setTagVisible change the update tags once the tabs
 * exist.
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

public class TitleTabPageIndicator extends LinearLayout implements PagerIndicator {
	/**
	 * Text shown on a tab whose adapter returns a null page title.
	 */
	private static final CharSequence EMPTY_TITLE = "标题";

	public interface OnTabReselectedListener {

		void onTabReselected(int position);
	}

	/**
	 * Reads the old page before moving the pager so a click on the current tab can be detected and
	 * reported as a reselect.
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
	 * Only direct child of this view; cleared and refilled on every rebuild.
	 */
	private final LinearLayout mTabLayout;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private OnTabReselectedListener mTabReselectedListener;
	private int mSelectedTabIndex;
	/**
	 * Row inside the inflated title layout that holds the tab and divider views; replaced on every
	 * rebuild.
	 */
	private LinearLayout mItemContainer;
	
	/**
	 * Finds the clicked tab by identity against each holder's root view; returns -1 when none
	 * matches.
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
	
	public TitleTabPageIndicator(Context context) {
		this(context, null);
	}

	public TitleTabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);

		mTabLayout = new LinearLayout(context);

		addView(mTabLayout, new ViewGroup.LayoutParams(-1, -1));
	}
	
	protected void onFinishInflate() {
		super.onFinishInflate();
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
	 * Unhooks any earlier pager; a pager with an adapter must be bound before setCurrentItem or
	 * notifyDataSetChanged is used.
	 */
	public void setViewPager(ViewPager view) {
		if (this.mViewPager != null) {
			this.mViewPager.setOnPageChangeListener(null);
		}

		PagerAdapter adapter = view.getAdapter();

		if (adapter == null)
			throw new IllegalStateException(
					"ViewPager does not have adapter instance.");

		this.mViewPager = view;

		// Replaces the pager's own listener, so other code should register through
		// setOnPageChangeListener here.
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
	 * Tab root view plus its title and update tag; the tag starts hidden and becomes visible once
	 * text is set on it.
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
			this.mText = (TextView) v.findViewById(R.id.indicator_item_txt);
			this.mUpdate = (TextView) v.findViewById(R.id.indicator_item_tag_update);
			this.mUpdate.setVisibility(View.GONE);
		}

		public void setUpdateVisibility(int visivility){
			this.mUpdate.setVisibility(visivility);
		}

		/**
		 * Reveals a hidden tag, so setting text alone is enough to show it; the text is set in
		 * both branches.
		 */
		public void setUpdateText(String txt){
			if(this.mUpdate.getVisibility()==View.VISIBLE){
				this.mUpdate.setText(txt);
			}else{
				this.mUpdate.setVisibility(View.VISIBLE);
				this.mUpdate.setText(txt);
			}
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
	 * One holder per page in page order, rebuilt by notifyDataSetChanged.
	 */
	TabHolder[] mHolderArray;

	/**
	 * Selected tab gets cust_yellow title and tag text, the rest indicator_black; besides each
	 * view's selected state only text colors change.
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
			if(!isSelected){
				mHolderArray[i].mText.setTextColor(getResources().getColor(R.color.indicator_black));
				mHolderArray[i].mUpdate.setTextColor(getResources().getColor(R.color.indicator_black));
			}else{
				mHolderArray[i].mText.setTextColor(getResources().getColor(R.color.cust_yellow));
				mHolderArray[i].mUpdate.setTextColor(getResources().getColor(R.color.cust_yellow));
			}
		}
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.mListener = listener;
	}
	
	/**
	 * Sets one tab's update tag text and reveals it; positions outside 0 to tab count minus 1 are
	 * ignored. The holder array must already exist, so notifyDataSetChanged has to have run.
	 */
	public void setTagCount(int position, String text){
		int length = mHolderArray.length;
		if((position>=length)||(position<0)){
			return;
		}else{
			mHolderArray[position].setUpdateText(text);
		}
	}
	
	/**
	 * Applies one visibility to every tag; does nothing before the tabs are built or when there
	 * are none.
	 */
	public void setTagVisible(int visible){
		if(mHolderArray==null||mHolderArray.length<1){
			return;
		}else{
			int size = mHolderArray.length;
			for(int i=0;i<size;i++){
				mHolderArray[i].setUpdateVisibility(visible);
			}
		}
	}

	public void notifyDataSetChanged() {
		this.mTabLayout.removeAllViews();

		ViewPager localViewPager = this.mViewPager;

		PagerAdapter adapter = localViewPager.getAdapter();

		int count = adapter.getCount();
		// Never set to true here, so each rebuilt tab starts with its update tag hidden until
		// setTagCount reveals it.
		boolean mHasShow = false;
		mHolderArray = new TabHolder[count];

		View view = null;

		view = inflate(getContext(), R.layout.indicator_title, null);
		
		mTabLayout.addView(view,new LinearLayout.LayoutParams(-1, -1));
		
		mItemContainer = (LinearLayout) view.findViewById(R.id.indicator_container);
		// Zero width with weight 1 splits the row evenly among tabs; dividers wrap their content
		// width and fill the height.
		LayoutParams params = new LayoutParams(0,LayoutParams.MATCH_PARENT,1f);
		LayoutParams lineParams = new LayoutParams(-2,-1);
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			if (title == null)
				title = EMPTY_TITLE;
			View item ;
			// A divider follows every tab but the last, e.g. 3 pages give tab, divider, tab,
			// divider, tab; the i==0 branch is checked first, so a single page still gets a
			// divider.
			if(i==0){
				item = inflate(getContext(), R.layout.indicator_title_item, null);
				View lineView = inflate(getContext(), R.layout.indicator_title_item_line, null);
				mItemContainer.addView(item, params);
				mItemContainer.addView(lineView, lineParams);
				mHolderArray[i] = new TabHolder(item);
			}else if(i==count-1){
				item = inflate(getContext(), R.layout.indicator_title_item, null);
				mItemContainer.addView(item, params);
				mHolderArray[i] = new TabHolder(item);
			}else{
				item = inflate(getContext(), R.layout.indicator_title_item, null);
				View lineView = inflate(getContext(), R.layout.indicator_title_item_line, null);
				mItemContainer.addView(item, params);
				mItemContainer.addView(lineView, lineParams);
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

		// Keeps the remembered selection within the new page range; e.g. index 3 with 2 pages
		// becomes 1, and with 0 pages it becomes -1.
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
