/*
 * Result item layout with the same wiring as the help item: it looks up the help_title,
 * help_description and help_hide_layout children after inflation and starts the flip child with a
 * zero height cap. Texts are set by string resource id, and setMaxHeight later lifts the cap on
 * the hidden part.
 */
package com.yw.store.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yw.store.R;

public class QueryResultItemLayout extends LinearLayout {

    private TextView mTitleTextView;
    private TextView mDescTextView;
    private YWFlipLinearLayout mContentLayout;

    public QueryResultItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QueryResultItemLayout(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitleTextView = (TextView) findViewById(R.id.help_title);
        mDescTextView = (TextView) findViewById(R.id.help_description);
        // The inflated XML must contain all three ids, since the fields are used without a null
        // check.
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
        // The cap is stored on the child and applies at its next measure or flip.
        mContentLayout.setMaxHeight(height);
    }
}
