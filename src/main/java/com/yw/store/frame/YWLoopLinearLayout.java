/*
 * Lays out list items as fixed-height rows at absolute offsets (position times row height). Once
 * two pages of children exist, it recycles them in a ring instead of adding more: mStartPoint is
 * the child index of the top row, and mBottomPosition is the adapter position of the bottom row,
 * so the top row sits at mBottomPosition - mMaxItemCount + 1. Pages enter through addPageData,
 * while scroll callbacks call moveView, whose posted task moves rows from one end of the ring to
 * the other and refills them through the adapter. While mMoveCount is nonzero, scroll events only
 * redraw. Parents of recycled views are cleared and restored through View.assignParent, found by
 * reflection.
 */
package com.yw.store.frame;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.yw.store.R;
import com.yw.store.base.YWLogger;
import com.yw.store.fragment.adapter.YWAppListAdapter;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class YWLoopLinearLayout extends YWListView implements ISOScrollView.OnScrollChangedListener {

    private static final String TAG = YWLoopLinearLayout.class.getSimpleName();

    /**
     * Items per page as reported by the adapter; set in setAdapter.
     */
    protected int mPageNum;

    /**
     * Visible height used to find the last visible row when pushing up; zero means moveView reads
     * it from the grandparent view on first use.
     */
    protected int mParentHeight;

    /**
     * Hidden View.assignParent method obtained by reflection; stays null if the lookup fails.
     */
    protected Method assignParent;

    /**
     * ViewGroup's internal child array, captured by reflection when mItemCount first reaches
     * mMaxItemCount.
     */
    protected View[] mChildren;

    /**
     * Number of rows the content height accounts for; grows as the bottom reaches new positions
     * and can be raised to the adapter count by requestLayoutIfNeed.
     */
    protected int mItemCount;

    /**
     * Row height taken once from the first child's measurement; every row is laid out at this
     * height.
     */
    protected int mItemHeight;

    /**
     * Scroll offset at the last moveView; moves smaller than one row are skipped relative to it.
     */
    protected int mLastY;

    /**
     * Ring capacity, two pages of children.
     */
    protected int mMaxItemCount;

    protected int mStartPoint;

    /**
     * Adapter position of the bottom row; -1 means no rows, so that page 0 starts at position 0.
     */
    protected int mBottomPosition = -1;

    /** 滚动状态，>0表示正在滚动屏幕，<0表示正在添加一页数据，=0则为正常布局 */
    protected volatile int mMoveCount;

    public YWLoopLinearLayout(Context context) {
        super(context);
        initLoopLinearLayout();
    }

    public YWLoopLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLoopLinearLayout();
    }

    /**
     * Looks up the hidden View.assignParent method; failures are only printed, which leaves
     * assignParent null.
     */
    private void initLoopLinearLayout(){
        try {
            assignParent = View.class.getDeclaredMethod("assignParent", ViewParent.class);
            assignParent.setAccessible(true);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Should run before items are added: the ring capacity stays zero until it derives two pages
     * from the adapter's page size.
     */
    public void setAdapter(YWAppListAdapter adapter) {
        mAdapter = adapter;
        mPageNum = mAdapter.getPageNum();
        mMaxItemCount = mPageNum * 2;
    }

    public YWAppListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void removeAllViews() {
        // Also resets the ring to its empty state, so a following page 0 lines up with
        // mBottomPosition + 1 = 0.
        super.removeAllViews();
        mStartPoint = 0;
        mItemCount = 0;
        mBottomPosition = -1;
        mItemHeight = 0;
        mLastY = 0;
    }

    /**
     * Places every child in ring order starting at mStartPoint, the first at the top row's
     * position. Example: 20 children, bottom 34, rows 100 px high: the first child goes to top
     * 1500 and the last to 3400, wrapping from index 19 back to 0 on the way.
     */
    private boolean normalLayoutProcess() {
        final int childCount = getChildCount();
        if (childCount < 0) {
            return false;
        }
        View view;
        int mLocation = mStartPoint;
        int top = (mBottomPosition - childCount + 1) * mItemHeight;
        for (int i = 0; i < childCount; mLocation = getNextItemLocation(mLocation), i++) {
            view = getChildAt(mLocation);
            view.layout(0, top, getWidth(), top + mItemHeight);
            top += mItemHeight;
        }
        return true;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Measures each child with the parent's specs, takes the width from the first child and
        // the row height once, then asks for the spec height plus one row per counted item, so the
        // content grows with mItemCount.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        final int childCount = getChildCount();
        View child;
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                child = getChildAt(i);
                child.measure(widthMeasureSpec, heightMeasureSpec);
            }
            child = getChildAt(0);
            width = child.getMeasuredWidth();
            if (mItemHeight == 0) {
                mItemHeight = child.getMeasuredHeight();
            }
            height += mItemCount * mItemHeight;
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r,
            final int b) {
        // The given bounds are ignored; positions come only from the ring state.
        normalLayoutProcess();
    }

    /**
     * 滚动一个item，itemCount大于两页，说明是滚动了屏幕
     * 
     * @return 需要复用的convertView
     */
    public View ScrollOneChild(boolean isToUp) {
        final int childCount = getChildCount();
        View result = null;
        // Recycling needs a full ring; before that, callers add new views instead and get null
        // here.
        if (childCount < mMaxItemCount) {
            Log.w(TAG, "current child item count:" + childCount
                    + " is lower than MAX_ITEM_COUNT, can't scrollChid,");
            return null;
        }
        // Upward: the child before mStartPoint is the current bottom row, and it becomes the new
        // top row. Example: capacity 20, bottom 39: the bottom becomes 38 and the view moves to
        // position 19.
        if (isToUp) { // getPre,BottomPosition-1,startpoint-1,其他都不变
            mStartPoint = getPreviousItemLocation(mStartPoint);
            mBottomPosition--;
            result = getChildAt(mStartPoint);
            layoutChild(result, mBottomPosition - mMaxItemCount + 1);
        } else { // 往下滚动，复用最上面的view
            // Downward: the current top child becomes the row after the old bottom, and
            // mStartPoint advances so the following child is now the top.
            result = getChildAt(mStartPoint);
            mStartPoint = getNextItemLocation(mStartPoint);
            mBottomPosition++;
            updateItemCountIfNeed();
            layoutChild(result, mBottomPosition);
        }
        return result;
    }

    /**
     * 取出下一个要复用的view，并将其父view置空
     * 
     * @param isToUp
     * @return 要复用的view
     */
    public View getNextView(boolean isToUp) {
        final int childCount = getChildCount();
        View result = null;
        if (childCount < mMaxItemCount) {
            Log.w(TAG, "current child item count:" + childCount
                    + " is lower than MAX_ITEM_COUNT, can't getNextView");
            return null;
        }
        if (isToUp) { // getPre,BottomPosition-1,startpoint-1,其他都不变
            mStartPoint = getPreviousItemLocation(mStartPoint);
            result = getChildAt(mStartPoint);
            mBottomPosition--;
            // Unlike ScrollOneChild, the view's parent is cleared while the adapter refills it, so
            // layout requests the view raises meanwhile stop at the view; moveView reattaches it
            // with addViewNoLayout.
            setChildParentToNull(result);
            layoutChild(result, mBottomPosition - mMaxItemCount + 1);
        } else { // 往下滚动，复用最上面的view
            result = getChildAt(mStartPoint);
            mStartPoint = getNextItemLocation(mStartPoint);
            mBottomPosition++;
            updateItemCountIfNeed();
            setChildParentToNull(result);
            layoutChild(result, mBottomPosition);
        }
        return result;
    }

    /**
     * Only restores this layout as the view's parent; the view was never taken out of the child
     * array, keeps its position and requests no layout.
     */
    public void addViewNoLayout(View item) {
        try {
            assignParent.invoke(item, this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void setParentScreenHeight(final int height) {
        // Overrides the height moveView would otherwise read from the grandparent view.
        mParentHeight = height;
    }

    public void updateItemCountIfNeed() {
        // A row is counted only when the bottom reaches a position not yet counted, so scrolling
        // back over known rows leaves the content height unchanged. Example: mItemCount 30, bottom
        // moves to 30, count becomes 31.
        if (mBottomPosition >= mItemCount) {
            mItemCount++;
            if (mItemCount == mMaxItemCount) {
                // 通过反射获取ViewGroup的children数组
                try {
                    // Reads ViewGroup's private mChildren array; failures are only printed and
                    // leave the field unchanged.
                    Field field = ViewGroup.class.getDeclaredField("mChildren");
                    field.setAccessible(true);
                    mChildren = (View[]) field.get(this);
                    YWLogger.i(TAG, "children length:" + mChildren.length + ", child count:" + super.getChildCount());
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Used when a page is not the next one: the counted rows jump to the adapter size so onMeasure
     * enlarges the content height, without creating any views.
     */
    protected void requestLayoutIfNeed() {
        final int adapterCount = mAdapter.getCount();
        YWLogger.d(TAG, "adapter count:" + adapterCount + ",mItemCount:" + mItemCount);
        if (adapterCount > mItemCount) {
            mItemCount = adapterCount;
            requestLayout();
        }
    }

    void layoutChild(View child, int location) {
        // Example: position 12, row height 100: top 1200, bottom 1300.
        final int top = location * mItemHeight;
        child.layout(0, top, getWidth(), top + mItemHeight);
    }

    /**
     * 获取环形child数组中的下一个位置
     * 
     * @param curLocation
     * @return
     */
    int getNextItemLocation(int curLocation) {
        // Example with capacity 20: 19 wraps to 0.
        curLocation++;
        if (curLocation >= mMaxItemCount) { // 越界，说明从头开始
            curLocation = 0;
        }
        return (curLocation);
    }

    int getNextItemLocationOffset(int offset) {
        // Maps an offset from the top row to its ring index, treating negative offsets as 0.
        // Example: capacity 20, mStartPoint 15, offset 8: 23 % 20 = 3.
        if (offset < 0) {
            offset = 0;
        }
        offset += mStartPoint;
        if (offset >= mMaxItemCount) {
            offset %= mMaxItemCount;
        }
        return (offset);
    }

    /**
     * 获取环形child数组中的上一个位置
     * 
     * @param curLocation
     * @return
     */
    int getPreviousItemLocation(int curLocation) {
        // Example with capacity 20: 0 wraps to 19.
        curLocation--;
        if (curLocation < 0) {
            curLocation = mMaxItemCount - 1;
        }
        return (curLocation);
    }

    /**
     * 添加一个view，如果child数量已达MAX_ITEM_COUNT，则复用最上面的view，否则直接添加
     */
    @Override
    public void addView(View child, int index) {
        // Once the ring is full, the given child is not attached; the top view moves to the next
        // bottom position instead and keeps its old content.
        if (getChildCount() >= mMaxItemCount) {
            ScrollOneChild(false);
        } else {
            YWLogger.v(TAG, "addView");
            // Below capacity each added view is a new bottom row, so mStartPoint stays 0 and a
            // child's ring index equals its position.
            ++mItemCount;
            ++mBottomPosition;
            super.addView(child, index);
        }
    }

    public void addPageData(int p) {
        YWLogger.d(TAG, "addPageDataNoClear adpater:" + mAdapter);
        if (mAdapter == null) {
            return;
        }
        int pageLoadIndex = p;
        YWLogger.d(TAG, "mAdapter count:" + mAdapter.getCount() + ", load next page is :" + pageLoadIndex
                + ",mMoveCount:" + mMoveCount);
        // Example: 10 per page, bottom 19: p 2 gives 20 and the page is added, while p 3 gives 30,
        // so the layout only grows to the adapter count.
        int pos = pageLoadIndex * mPageNum;
        if (mBottomPosition + 1 != pos) { // 跳页
            YWLogger.w(TAG, "current needn't load the next page data to view, the page:" + pageLoadIndex
                    + ", mBottomPosition:" + mBottomPosition);
            mMoveCount = 0;
            requestLayoutIfNeed();
            return;
        }
        // A negative mMoveCount marks a page being added, so scroll events only redraw and a
        // pending moveView task stops.
        mMoveCount = -1;
        if (getChildCount() >= mMaxItemCount) {
            addConvertView(pageLoadIndex);
        } else {
            addItemView(pageLoadIndex);
        }
    }

    public void refreshPage(){
        int curPage = 0;
        if (mAdapter == null) {
            return;
        }
        curPage = 0;
        // Clearing resets mBottomPosition to -1, so page 0 passes addPageData's position check.
        if (getChildCount() > 0) {
            removeAllViews();
        }
        addPageData(curPage);
    }

    /**
     * 添加一页的item，通过复用已有的view
     */
    protected void addConvertView(int p) {
        YWLogger.e(TAG, "addConvertView p:" + p);
        // Refills at most one page by recycling top views into bottom rows; mMoveCount climbs from
        // minus that count to 0 as each view is done. Example: 25 items, 10 per page, p 2: 5
        // views.
        int addCount = mAdapter.getCount() - mPageNum * p;
        if (addCount > mPageNum) {
            addCount = mPageNum;
        }
        mMoveCount = -addCount;
        for (int i = 0; i < addCount; i++) {
            reuseView(false);
            mMoveCount++;
        }
    }

    /**
     * 添加一页的item，不需要convertView
     */
    protected void addItemView(int p) {
        YWLogger.d(TAG, "addItemView, mAdapter count:" + mAdapter.getCount() + ", the next page:" + p);
        final int adapterCount = mAdapter.getCount();
        // Creates or recycles a row for every remaining adapter position from page p onward;
        // mMoveCount starts at minus that number and rises by one per row, and a null view from
        // the adapter ends the loop.
        mMoveCount = p * mPageNum - adapterCount;
        for (int i = p * mPageNum; i < adapterCount; i++) {
            // Once the ring is full, the rest of the page reuses its views, as addConvertView does.
            if (getChildCount() >= mMaxItemCount) {
                reuseView(false);
                mMoveCount++;
                continue;
            }
            final View child = mAdapter.getView(i, null, this, true);
            YWLogger.v(TAG, "get child is null ?" + child);
            if (child == null) {
                break;
            }
            // Single-argument addView goes through the overridden addView(View, int), which counts
            // the row.
            addView(child);
            mMoveCount++;
        }
    }

    @Override
    public void onScrollViewLoadingSate(boolean scrollViewLoadingSate) {
    }

    /**
     * Decides per scroll event whether rows must move. Example with 100 px rows and last move at
     * 0: y 80 only redraws, while y 150 moves. A move or page add in progress, or a push once the
     * bottom is the last counted row, only redraws.
     */
    @Override
    public void onScrollChanged(int y, boolean isSwipeTrigger) {
        if (mMoveCount != 0) { // 正在滚动屏幕
            postInvalidate();
        } else if (Math.abs(y - mLastY) <= mItemHeight) { // 滚动距离不超过一个高度，不重新布局
            postInvalidate();
        }else if(!isSwipeTrigger && mBottomPosition + 1 >= mItemCount){ //只能向下拉不能向上推，mBottomPosition是已经加载到数据集最有一条了
            postInvalidate();
        } else {
            mLastY = y;
            moveView(y, isSwipeTrigger);
            postInvalidate();
        }
        
    }

    @Override
    public void onScrollStop(Object obj, int y){
        YWLogger.v(TAG, "mBottomPosition:"+mBottomPosition+", mItemCount:"+mItemCount+", y:"+y);
        // A full layout after scrolling stops re-places every child from the ring state.
        requestLayout();
    }

    /**
     * 重用一个item的view并填充对应位置的数据
     */
    protected void reuseView(boolean isSwipeTrigger) {
        // true refills the top: it needs a position above the current top (bottom - capacity >= 0)
        // and fills the reused view with the new top position. false refills the bottom: it needs
        // a next adapter position and fills with mBottomPosition after ScrollOneChild advanced it.
        if (isSwipeTrigger) { // 更新离最上面的item数据
            if (mBottomPosition - mMaxItemCount >= 0) {
                View convertView = ScrollOneChild(isSwipeTrigger);
                if (convertView != null) {
                    mAdapter.getView(mBottomPosition - mMaxItemCount + 1, convertView, this, true);
                }
            }
        } else { // 填充底部的下一个item
            if (mBottomPosition + 1 < mAdapter.getCount()) { // 如果mBottomPosition较小，则重用底部下一个view
                View convertView = ScrollOneChild(isSwipeTrigger);
                YWLogger.e(TAG, "reuseView child is null?"+convertView);
                if (convertView != null) {
                    mAdapter.getView(mBottomPosition, convertView, this, true);
                }
            }
        }
    }

    /**
     * 将一个view的父view设置为null，即将一个view进行重用后，就会出现了不属于任何view的状态
     * @param child
     */
    protected void setChildParentToNull(View child) {
        try {
            // The view stays in the child array; addViewNoLayout later restores its parent.
            assignParent.invoke(child, (ViewParent) null);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 滚动屏幕的显示的item
     * @param y 滚动的距离
     * @param isSwipeTrigger 是否向上滚动
     */
    protected void moveView(final int y, final boolean isSwipeTrigger) {
        // Set before posting, so later scroll events only invalidate until the task resets it.
        mMoveCount = 1;
        // The move runs as a posted task on the UI thread after this callback returns, so it
        // rechecks mMoveCount and the bounds at each step.
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    View parentView = (View)getParent().getParent();
                    if (parentView == null) {
                        postInvalidate();
                        return;
                    }
                    int nextMoveCount;
                    if (isSwipeTrigger) { // 下滑，上面的item加载
                        if (mBottomPosition - mMaxItemCount < 0) { // 已经滑到list顶部了
                            mMoveCount = 0;
                            postInvalidate();
                            return;
                        }
                        // Pulling down: offset is the first visible row, and nextMoveCount the
                        // rows between the ring's top and it. Example: 10 per page, capacity 20,
                        // bottom 39 (top 20), y 2500, rows 100: offset 25, nextMoveCount 5, so 5
                        // rows move up.
                        int offset = y / mItemHeight;
                        nextMoveCount = offset - mBottomPosition
                                + mMaxItemCount - 1;
                    } else { // 上推，底部的item加载
                        if (mBottomPosition + 1 >= mAdapter.getCount()) { // 已经滑到list底部了
                            mMoveCount = 0;
                            postInvalidate();
                            return;
                        }
                        if(mParentHeight == 0){
                            mParentHeight = ((ViewGroup)getParent().getParent()).getHeight();
                        }
                        // Pushing up: nextMoveCount is the rows below the last visible row.
                        // Example: 10 per page, bottom 29, y 1500, height 800, rows 100: 2300 /
                        // 100 = 23, nextMoveCount 7, so 3 rows move down.
                        nextMoveCount = mBottomPosition + 1
                                - (y + mParentHeight) / mItemHeight;
                    }
                    // doMoveCount不可以超过一页
                    int  doMoveCount = mPageNum - nextMoveCount;
                    // doMoveCount is how many rows to shift so a page of rows lies beyond the
                    // visible edge; zero or less means enough are already there.
                    if (doMoveCount > 0) {
                        for (int i = 0; i < doMoveCount; i++) {
                            // addPageData can set mMoveCount to 0 or negative before this task
                            // runs, which ends it.
                            if (mMoveCount <= 0) { // 滚动已结束或被取消
                                postInvalidate();
                                return;
                            }
                            YWLogger.d(TAG, "the cur bottomPosition:" + mBottomPosition + ", isSwipeTrigger:"
                                    + isSwipeTrigger);
                            // 复用一个现有的view并且进行填充
                            View convertView;
                            if (isSwipeTrigger) {
                                if (mBottomPosition - mMaxItemCount < 0) {
                                    mMoveCount = 0;
                                    postInvalidate();
                                    return;
                                }
                                convertView = getNextView(isSwipeTrigger);
                                mAdapter.getView(mBottomPosition - mMaxItemCount + 1, convertView, YWLoopLinearLayout.this);
                                YWLogger.v(TAG, "load the item is :"+(mBottomPosition - mMaxItemCount + 1));
                            }else {
                                if (mBottomPosition + 1 >= mAdapter.getCount()) {
                                    mMoveCount = 0;
                                    postInvalidate();
                                    return;
                                }
                                convertView = getNextView(isSwipeTrigger);
                                mAdapter.getView(mBottomPosition, convertView, YWLoopLinearLayout.this);
                            }
                            if (convertView == null) {
                                mMoveCount = 0;
                                postInvalidate();
                                return;
                            }
                            // Reattaches the refilled view; getNextView already placed it with
                            // layoutChild.
                            addViewNoLayout(convertView);
                        }
                        // 进行一屏的填充
                        postInvalidate();
                    }
                    // 不需要再滚动屏幕了
                    if (mMoveCount > 0) { // 填充完当前要填充的View
                        mMoveCount = 0;
                    }
                } catch (Exception e) {
                    // The move has ended either way, so later scrolls can move the views again.
                    mMoveCount = 0;
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    private int getAppId(View view) {
        return 0;
    }

    @Override
    public void onItemClick(int groupId, View view) {
        YWLogger.i(TAG, "onItemClick position:" + groupId);
        // Only clicks on the app list item are handled; an app id of 0 is treated as missing and
        // nothing opens.
        switch (view.getId()) {
            case R.id.pp_app_list_item:
                int appId = getAppId(view);
                YWLogger.i(TAG, "appid:" + appId);
                if (appId == 0) {
                    YWLogger.e(TAG, "get appId error when click app list item");
                    return;
                }
                startAppDetailActivity(appId, view);
                break;
            default:
                break;
        }
    }
}
