/*
 * Relative layout that can be clipped to a maximum height and animated between clipped and full
 * height. onMeasure records the natural height and caps it while the view is not selected;
 * startFlip saves the current height in the view tag, marks the view selected and starts a
 * Scroller toward the target height. A Handler then steps the Scroller, writing each height into
 * the layout params, until it finishes and the end listener is told the final selected state.
 */
package com.yw.store.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.yw.store.R;

public class YWFlipLinearLayout extends RelativeLayout {
    /**
     * Defaults to a dimension resource in init; a value of 0 hides all content while the view is
     * unselected.
     */
    protected int mMaxHeight;
    protected Scroller mScroller;
    /**
     * Natural height from measuring; it stops updating once startFlip sets a tag, so it keeps the
     * unclipped height through the animation and later flips.
     */
    private int mMeasureHeight;
    protected onFlipEndListener mOnFlipEndListener;

    public void setMaxHeight(int height) {
        mMaxHeight = height;
    }

    // handler for the height animation
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Each message advances the Scroller once and posts the next message until
                    // computeScrollOffset reports done; the height comes from currY because the
                    // scroll runs on the y axis only.
                    boolean running = mScroller.computeScrollOffset();
                    ViewGroup.LayoutParams lp = getLayoutParams();
                    lp.height = mScroller.getCurrY();
                    setLayoutParams(lp);

                    if (!running) {
                        // A finished shrink (final below start) clears selected so onMeasure clips
                        // again; a finished grow leaves it selected.
                        if (isSelected() && mScroller.getFinalY() < mScroller.getStartY()) {
                            setSelected(false);
                        }

                        if (null != mOnFlipEndListener) {
                            mOnFlipEndListener.onFlipEnd(YWFlipLinearLayout.this, isSelected());
                        }
                    } else {
                        Message m = Message.obtain(mHandler, 0);
                        m.sendToTarget();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    public interface onFlipEndListener {
        public void onFlipEnd(YWFlipLinearLayout viewGroup, boolean isFlip);
    }

    public YWFlipLinearLayout(Context context) {
        super(context);
        init(context);
    }

    public YWFlipLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context ctx) {
        mMaxHeight = (int) ctx.getResources().getDimension(R.dimen.pp_detail_description_max_height);
        mScroller = new Scroller(ctx, new AccelerateDecelerateInterpolator());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // get the full view height
        if (getTag() == null) {
            mMeasureHeight = getMeasuredHeight();
        }

        // Clipping applies only when content is taller than the cap: cap 100 with natural 250
        // measures 100, while natural 80 stays 80.
        if (!isSelected() && mMeasureHeight > mMaxHeight) {
            // set the constrained view dimensions
            super.setMeasuredDimension(getMeasuredWidth(), mMaxHeight);
        }
    }

    public boolean startFlip(onFlipEndListener mlistener) {

        // A new flip starts only after the previous animation has finished and no step message is
        // still queued.
        if (mScroller.isFinished() && !mHandler.hasMessages(0)) {

            // Content less than 10 px taller than the cap makes the view unclickable and returns
            // false without animating.
            if (mMeasureHeight - mMaxHeight < 10) {
                setClickable(false);
                return false;
            }

            mOnFlipEndListener = mlistener;

            // check if in collapsed state and flip out then
            Integer tag = (Integer) getTag();
            // no tag or collapsed mean flip out
            int fulHeight = tag == null ? mMeasureHeight : tag.intValue();

            int nowHeight = getHeight();

            // The saved start height is the next flip's target, and a non-null tag also stops
            // onMeasure from overwriting mMeasureHeight.
            setTag(Integer.valueOf(nowHeight));
            // Selected is set in both directions so onMeasure does not clip mid-animation; the
            // handler clears it when a shrink ends.
            if (!isSelected())
                setSelected(true);

            mScroller.startScroll(0, nowHeight, 0, fulHeight - nowHeight);

            // Kick off the first message for the height animation
            Message m = Message.obtain(mHandler, 0);
            m.sendToTarget();
            return true;
        }
        return true;

    }

    /**
     * 功能：内容高度超出最大高度10以上时，提示标志才可见
     * @return
     */
    public boolean isIndicateVisiable() {
        // Natural 250 with cap 100 gives true; a difference of exactly 10 gives false.
        return mMeasureHeight - mMaxHeight > 10;
    }

}
