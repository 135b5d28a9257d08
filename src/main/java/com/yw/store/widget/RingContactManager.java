/*
 * Draws a vertical bar of section labels along the right edge of a ListView and turns touches on
 * the bar into list positions. Labels come from the adapter when it implements SectionIndexer, and
 * the bar's rectangle is rebuilt on each size change. A gesture that begins on the bar selects the
 * section under the finger on each event and jumps the list to it. While a section is selected, a
 * large rounded popup showing its label is drawn in the middle of the list. setLayoutSizeChange
 * must run before draw or onTouchEvent, because both read the rectangle it builds.
 */
package com.yw.store.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

public class RingContactManager {
    /**
     * mAlphaFlag 1 shows the bar and 0 hides it, and while hidden it refuses new touches; mAlpha
     * scales the label opacity. Both start in the shown state.
     */
    private float mAlpha = 1F;
    private int mAlphaFlag = 1;
    private RectF mContentRect;
    private int mTextNormalColor;
    /**
     * -1 means no section is touched; any other value is the selected index into mSections.
     */
    private int mSectionIndex = -1;

    private float mDensity;
    private float mScaledDensity;
    private int mLayoutWidth;
    private int mLayoutHeight;
    private ListView mListView = null;

    private SectionIndexer mSectionIndexer = null;
    private String[] mSections = null;
    private Paint paint = new Paint();
    private Paint mBigTextPaint = new Paint();
    private Paint mTextPaint = new Paint();

    /**
     * Bar width is 15dp and padding is 5dp, converted to pixels: at density 2.0 these are 30 px
     * and 10 px.
     */
    private final float mWith;
    private final float mPadding;
    private final float mPaddingRight;
    private int mTextFocusColor;
    private int mTextSelectedColor;

    public RingContactManager(Context cx, final ListView listView) {
        mDensity = cx.getResources().getDisplayMetrics().density;
        mScaledDensity = cx.getResources().getDisplayMetrics().scaledDensity;
        mListView = listView;
        initSectionIndexer(mListView.getAdapter());
        mWith = mDensity * 15;
        mPadding = mDensity * 5;
        mPaddingRight = mDensity * 5;
        mTextNormalColor = Color.GRAY;
        mTextFocusColor = Color.WHITE;
        mTextSelectedColor = Color.RED;
    }

    /**
     * Positions above the top padding map to section 0, positions in or below the bottom padding
     * map to the last section, and in between the usable height is split evenly. Example: top 10,
     * height 500, padding 10 and 24 sections give slots of (500-20)/24 = 20 px, so y = 75 maps to
     * (75-10-10)/20 = 2.75, truncated to 2.
     */
    public int getSectionIndex(float curPos) {
        if (mSections == null || mSections.length == 0)
            return 0;
        if (curPos < mContentRect.top + mPadding)
            return 0;
        if (curPos >= mContentRect.top + mContentRect.height() - mPadding)
            return mSections.length - 1;
        return (int) ((curPos - mContentRect.top - mPadding) / ((mContentRect.height() - 2 * mPadding) / mSections.length));
    }

    /**
     * A null or non-indexer adapter leaves the previous sections unchanged. Each section object
     * becomes its String.valueOf text.
     */
    public void initSectionIndexer(Adapter adapter) {
        if (adapter instanceof SectionIndexer) {
            mSectionIndexer = (SectionIndexer) adapter;
            Object[] sections = mSectionIndexer.getSections();
            mSections = new String[sections.length];
            for (int i = 0; i < sections.length; i++)
                mSections[i] = String.valueOf(sections[i]);
        }
    }

    /**
     * Only 0 and 1 set mAlpha, and asking for the current value again does nothing, so the list
     * redraws only on a real change.
     */
    private void setAlpha(int action_flag) {
        if (mAlphaFlag != action_flag) {
            mAlphaFlag = action_flag;
            switch (mAlphaFlag) {
            case 0:
                mAlpha = 0;
                mListView.invalidate();
                break;
            case 1:
                mAlpha = 1;
                mListView.invalidate();
                break;
            }
        }
    }

    /**
     * The bar's right edge is not tested, so any x from its left edge to the view's right edge
     * counts as a hit.
     */
    private boolean isClick(float x, float y) {
        return x >= mContentRect.left && y >= mContentRect.top && y <= mContentRect.top + mContentRect.height();
    }

    public void setBg() {
        setAlpha(1);
    }

    public void setBgTransparent() {
        setAlpha(0);
    }

    public void setLayoutSizeChange(int w, int h) {
        mLayoutWidth = w;
        mLayoutHeight = h;
        // The bar sits mPadding in from the right, top and bottom edges and is mWith wide: for w =
        // 480 at density 2.0 it spans x 440 to 470.
        mContentRect = new RectF(w - mPadding - mWith, mPadding, w - mPadding, h - mPadding);
    }

    public final void setColor(int textNormalColor, int textFocusColor, int textSelectedColor, int barBgNormalColor, int barBgFocusColor) {
        mTextNormalColor = textNormalColor;
        mTextFocusColor = textFocusColor;
        mTextSelectedColor = textSelectedColor;
    }

    public void draw(Canvas canvas) {

        // Nothing is drawn while the bar is hidden or has no sections.
        if (mAlphaFlag != 0 && mSections != null && mSections.length > 0) {
            if (mSectionIndex >= 0) {
                paint.setColor(Color.BLACK);
                paint.setAlpha(96);
                paint.setAntiAlias(true);
                paint.setShadowLayer(3, 0, 0, Color.argb(64, 0, 0, 0));

                mBigTextPaint.setColor(Color.WHITE);
                mBigTextPaint.setAntiAlias(true);
                mBigTextPaint.setTextSize(50*mScaledDensity);
                float fCurWidth = mBigTextPaint.measureText(mSections[mSectionIndex]);
                float widthAdd = mPaddingRight * 2;
                // The popup is a square: the large text's line height plus mPaddingRight on each
                // side, centered in the view.
                float size = widthAdd + mBigTextPaint.descent() - mBigTextPaint.ascent();
                RectF f = new RectF((mLayoutWidth - size) / 2, (mLayoutHeight - size) / 2, (mLayoutWidth - size) / 2 + size,
                        (mLayoutHeight - size) / 2 + size);
                canvas.drawRoundRect(f, 5 * mDensity, 5 * mDensity, paint);

                // Centers the label horizontally and sets its baseline one ascent below the
                // square's top padding; the -1 and +1 shift it by one pixel.
                canvas.drawText(mSections[mSectionIndex], f.left + (size - fCurWidth) / 2 - 1, f.top + mPaddingRight - mBigTextPaint.ascent()
                        + 1, mBigTextPaint);
            }
            mTextPaint.setAlpha((int) (255 * mAlpha));
            mTextPaint.setAntiAlias(true);
            mTextPaint.setTextSize(11 * mScaledDensity);

            // Sections share equal slots of the same height that getSectionIndex uses, and each
            // label is centered vertically in its slot.
            float h = (mContentRect.height() - 2 * mPadding) / mSections.length;
            float vTextPadding = (h - (mTextPaint.descent() - mTextPaint.ascent())) / 2;
            for (int i = 0; i < mSections.length; i++) {
                float x = (mWith - mTextPaint.measureText(mSections[i])) / 2;
                // While a section is touched, that label uses the selected color and the others
                // the focus color; with no touch, all labels use the normal color.
                if (mSectionIndex >= 0 && mSectionIndex == i) {
                    mTextPaint.setColor(mTextSelectedColor);
                } else if (mSectionIndex >= 0) {
                    mTextPaint.setColor(mTextFocusColor);
                } else {
                    mTextPaint.setColor(mTextNormalColor);
                }
                canvas.drawText(mSections[i], mContentRect.left + x, mContentRect.top + mPadding + i * h + vTextPadding - mTextPaint.ascent(), mTextPaint);
            }
        }
    }

    public final boolean onTouchEvent(MotionEvent event) {

        // Any action other than DOWN and UP, such as a move or cancel, falls through and reselects
        // the section under the finger.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // When the bar is hidden or the down event lands outside it, this returns false, so
            // IndexListView passes the event on to the list.
            if (mAlphaFlag == 0 || !isClick(event.getX(), event.getY()))
                return false;
            break;
        case MotionEvent.ACTION_UP:
            // Lifting the finger clears the selection, which removes the popup and restores the
            // normal label colors on the next draw.
            mSectionIndex = -1;
            mListView.invalidate();
            return true;
        }
        mSectionIndex = getSectionIndex(event.getY());
        if (mListView != null && mSectionIndexer != null) {
            // The section is mapped to its first list row, and the list jumps there without smooth
            // scrolling.
            mListView.setSelection(mSectionIndexer.getPositionForSection(mSectionIndex));
        }
        mListView.invalidate();
        return true;

    }
}
