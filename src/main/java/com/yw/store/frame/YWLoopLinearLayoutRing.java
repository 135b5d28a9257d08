/*
 * Extends the ring layout with a record of which adapter position is playing and whether it is
 * still preparing. Its recycling methods repeat the parent's ring moves and, while a position is
 * recorded, pass each recycled view and its new position to changePlayingVIew. updatePlayState and
 * getCurPlayingPosition set and read the record from outside.
 */
package com.yw.store.frame;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.yw.store.R;
import com.yw.store.base.YWLogger;

/**
 * 记录正在播放的item位置的循环布局
 */
public class YWLoopLinearLayoutRing extends YWLoopLinearLayout {
    private final static String TAG = YWLoopLinearLayoutRing.class.getSimpleName();
    /**正在播放的view的position，-1为没有播放的*/
    protected int mPlayPosition = -1;
    /** 正在准备播放 */
    protected boolean mPreparing = false;
    public YWLoopLinearLayoutRing(Context context) {
        super(context);
    }

    public YWLoopLinearLayoutRing(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public View ScrollOneChild(boolean isToUp) {
        final int childCount = getChildCount();
        View result = null;
        // Returns null until two pages of children exist, as in the parent class.
        if (childCount < mMaxItemCount) {
            YWLogger.w(TAG, "current child item count:" + childCount
                    + " is lower than MAX_ITEM_COUNT, can't scrollChid,");
            return null;
        }
        // Upward moves here do not check the playing position; only downward reuse does.
        if (isToUp) { // getPre,BottomPosition-1,startpoint-1,其他都不变
            mStartPoint = getPreviousItemLocation(mStartPoint);
            mBottomPosition--;
            result = getChildAt(mStartPoint);
            layoutChild(result, mBottomPosition - mMaxItemCount + 1);
        } else { // 往下滚动，复用最上面的view
            result = getChildAt(mStartPoint);
            mStartPoint = getNextItemLocation(mStartPoint);
            mBottomPosition++;
            // addView时，item的位置
            if (mPlayPosition > -1) {
                changePlayingVIew(result, mBottomPosition);
            }
            updateItemCountIfNeed();
            layoutChild(result, mBottomPosition);
        }
        return result;
    }

    /**
     * 复用view时检查其是否为正在播放的位置
     * 
     * @param childView
     *            被复用的view
     * @param curPosition
     *            添加view的位置
     */
    public void changePlayingVIew(View childView, int curPosition) {
        // The view's previous position comes from its R.id.pp_list_item tag, which must hold an
        // Integer; both positions are logged and the new one is compared with mPlayPosition.
        int oldPosition = (Integer) childView.getTag(R.id.pp_list_item);
        YWLogger.i(TAG, "add view is playing at:" + mPlayPosition + ",oldPosition:"
                + oldPosition + ",curPosition:" + curPosition);
        if (curPosition == mPlayPosition) {
        }
    }

    /**
     * 取出下一个要复用的view，并将其父view置空
     * 
     * @param isSwipeTrigger
     * @return 要复用的view
     */
    @Override
    public View getNextView(boolean isSwipeTrigger) {
        final int childCount = getChildCount();
        View result = null;
        // Returns null until the ring is full, which ends moveView's loop.
        if (childCount < mMaxItemCount) {
            YWLogger.w(TAG, "current child item count:" + childCount
                    + " is lower than MAX_ITEM_COUNT, can't getNextView");
            return null;
        }
        if (isSwipeTrigger) { // getPre,BottomPosition-1,startpoint-1,其他都不变
            mStartPoint = getPreviousItemLocation(mStartPoint);
            result = getChildAt(mStartPoint);
            mBottomPosition--;
            setChildParentToNull(result);
            // New top position once the bottom moved up. Example: capacity 20, bottom 40 becomes
            // 39, so the view shows position 20.
            final int curPosition = mBottomPosition - mMaxItemCount + 1;
            if (mPlayPosition > -1) {
                changePlayingVIew(result, curPosition);
            }
            layoutChild(result, curPosition);
        } else { // 往下滚动，复用最上面的view
            result = getChildAt(mStartPoint);
            mStartPoint = getNextItemLocation(mStartPoint);
            mBottomPosition++;
            updateItemCountIfNeed();
            setChildParentToNull(result);
            // Down moves count the row before clearing the parent, in the same order as the base
            // class.
            if (mPlayPosition > -1) {
                changePlayingVIew(result, mBottomPosition);
            }
            // addView时，item的位置
            layoutChild(result, mBottomPosition);
        }
        return result;
    }

    /**
     * 更新播放状态
     * 
     * @param playPosition
     *            正在播放的position，设置大于-2
     * @param preparing
     *            是否在缓冲中
     * @return 之前播放的position
     */
    public int updatePlayState(int playPosition, boolean preparing) {
        YWLogger.i(TAG, "updatePlayState playingPosition:" + playPosition
                + ",isPrepare:" + preparing);
        int oldPosition = mPlayPosition;
        // Values of -2 or less keep the current position while the preparing flag is still
        // updated, and -1 clears it. Example: position 5 playing, updatePlayState(-2, true) keeps
        // 5, sets preparing and returns 5.
        if (playPosition > -2) {
            mPlayPosition = playPosition;
        }
        mPreparing = preparing;
        return oldPosition;
    }

    public int getCurPlayingPosition() {
        return mPlayPosition;
    }
}
