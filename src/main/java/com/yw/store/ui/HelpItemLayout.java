/*
 * Item layout that looks up a title text, a description text and a YWFlipLinearLayout child from
 * its inflated XML, and starts that child with a maximum height of zero so it is drawn clipped to
 * nothing. Callers fill the texts by string resource id and can later raise the child's height cap
 * with setMaxHeight.
 */
package com.yw.store.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yw.store.R;

public class HelpItemLayout extends LinearLayout {

    private TextView mTitleTextView;
    private TextView mDescTextView;
    private YWFlipLinearLayout mContentLayout;

    public HelpItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HelpItemLayout(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitleTextView = (TextView) findViewById(R.id.help_title);
        mDescTextView = (TextView) findViewById(R.id.help_description);
        // Each lookup needs a matching child id in the inflated layout, because the results are
        // used without a null check here and in the setters.
        mContentLayout = (YWFlipLinearLayout) findViewById(R.id.help_hide_layout);
        // 初始化为关闭
        mContentLayout.setMaxHeight(0);
    }

    /**
     * 设置标题
     * 
     * @param resid
     */
    public void setTitle(int resid) {
        mTitleTextView.setText(resid);
    }
    
    /**
     * 设置描述
     * 
     * @param resid
     */
    public void setDesc(int resid) {
        mDescTextView.setText(resid);
    }
    
    /**
     * 设置描述高度
     * @param height
     */
    public void setMaxHeight(int height) {
        // The value is stored on the child and only takes effect when the child is next measured
        // or flipped.
        mContentLayout.setMaxHeight(height);
    }
}
