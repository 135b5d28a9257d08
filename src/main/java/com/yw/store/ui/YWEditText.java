/*
 * Search text field that can show a cancel icon at its right end and reports keyboard hiding and
 * search-help closing through a PPKeyBoardChangedListener. setEditTextDrawable adds or removes the
 * icon; a touch release near the right edge then either clears the text or, when it is already
 * empty, reports the keyboard as hidden. A Back key release seen before the input method also
 * reports the keyboard as hidden.
 */
package com.yw.store.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import com.yw.store.R;
import com.yw.store.base.YWLogger;

public class YWEditText extends EditText {
    /**
     * Non-null only while the cancel icon is shown; both right-edge hit tests are skipped when it
     * is null.
     */
    private Drawable mCancleDrawable;
    private Drawable mSearchDrawable;
    private Rect mCancleRect;
    /**
     * 键盘隐藏及关闭搜索帮助的监听
     */
    public PPKeyBoardChangedListener mKeyBoardHideListener;

    public YWEditText(Context context) {
        super(context);

    }

    public YWEditText(Context context, AttributeSet attrs) {
        super(context, attrs);


    }

    public YWEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        mCancleDrawable = null;
        mCancleRect = null;
        mSearchDrawable = getResources().getDrawable(R.drawable.search_image_top); // 获取 EditText的DrawableLeft对象
        mSearchDrawable = null;
        super.onFinishInflate();
    }

    public void setEditTextDrawable(boolean showCancelDrawable) {
        if (showCancelDrawable) {
            mCancleDrawable = getResources().getDrawable(R.drawable.search_cancle_image); // 获取 EditText的DrawableRight对象
        } else {
            mCancleDrawable = null;
        }
        // Using intrinsic bounds is what gives the icon a non-empty getBounds width for the hit
        // tests below.
        setCompoundDrawablesWithIntrinsicBounds(mSearchDrawable, null, mCancleDrawable, null); // 设置图片

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCancleDrawable != null && event.getAction() == MotionEvent.ACTION_UP) {
            mCancleRect = mCancleDrawable.getBounds(); // 获取Drawable所占用的矩形范围
            int x = (int) event.getX(); // 获取触摸 X 坐标
            // The hit zone is the rightmost one and a half icon widths of the view: a 300 px wide
            // field with a 40 px icon accepts x above 240.
            if (x > getWidth() - 1.5 * mCancleRect.width()) { // 判断坐标是否在 cancleBtn 上

                // With text, the tap reports search help closed and clears it; with empty text it
                // reports the keyboard hidden, and cancels the event only when a listener is set.
                if (getText().toString().length() != 0) {

                    if (mKeyBoardHideListener != null) {
                        mKeyBoardHideListener.onCloseSearchHelp();
                    }

                    setText(""); // 清空搜索内容
                    // Turning the release into a cancel before super sees it keeps the icon tap
                    // from acting as an ordinary click on the field.
                    event.setAction(MotionEvent.ACTION_CANCEL); // 取消事件
                } else {
                    if (mKeyBoardHideListener != null) {
                        mKeyBoardHideListener.onKeyBoardHide();
                        event.setAction(MotionEvent.ACTION_CANCEL); // 取消事件
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }
    
    /**
     *判断一个点是否在删除按钮上
     * 
     * @param x
     * @return
     */
    public boolean isDelButton(int x) {
        // Same right-edge test as onTouchEvent for callers that have only an x coordinate; false
        // whenever the icon is hidden.
        if (mCancleDrawable != null) {
            mCancleRect = mCancleDrawable.getBounds(); // 获取Drawable所占用的矩形范围
            if (x > getWidth() - 1.5 * mCancleRect.width()) { // 判断坐标是否在 cancleBtn 上
                return true;
            }
        }
        return false;
    }



    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        YWLogger.i("EditText", "dispatchKeyEventPreIme event:" + event);
        // This runs before the input method sees the key, so a Back release is caught even while
        // the soft keyboard is showing; the event still continues to super afterwards.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (mKeyBoardHideListener != null) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    mKeyBoardHideListener.onKeyBoardHide();
                }
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }

    /**
     * 功能：设置键盘隐藏监听
     * 
     * @param listener
     */
    public void setOnKeyBoardHideListener(PPKeyBoardChangedListener listener) {
        mKeyBoardHideListener = listener;
    }

    /**
     * 功能：键盘隐藏、关闭搜索帮助时的回调
     * 
     *
     */
    public interface PPKeyBoardChangedListener {
        /**
         * Called on a Back key release and on a cancel-icon tap when the text is empty.
         */
        public void onKeyBoardHide();
        /**
         * Called on a cancel-icon tap just before non-empty text is cleared.
         */
        public void onCloseSearchHelp();
    }

}
