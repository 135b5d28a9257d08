/*
 * A title bar that inflates title_bar into itself and gives setters for its back image, title text
 * and right button. The three child views are found in init for bars built in code and found again
 * in onFinishInflate once inflation from XML finishes. Each setter calls its child view directly,
 * so the inflated layout must contain all three ids.
 */
package com.yw.store.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yw.store.R;

public class TitleBar extends LinearLayout {
    private LinearLayout mLayout;
    private ImageView mActionBack;
    private TextView mTitle;
    private Button mRightBtn;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TitleBar(Context context) {
        super(context);
        init();
    }

    private void init() {
        mLayout = (LinearLayout) inflate(getContext(), R.layout.title_bar, null);
        // The inflated layout is added as this bar's only child, full width and at its content's
        // height.
        addView(mLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // findViewById searches this bar's own tree, so these lookups only succeed after the
        // addView call above.
        mActionBack = (ImageView) findViewById(R.id.title_bar_left);
        mTitle = (TextView) findViewById(R.id.title_bar_title);
        mRightBtn = (Button) findViewById(R.id.title_right_button);
    }

    @Override
    protected void onFinishInflate() {
        // This runs only when the bar is inflated from XML. A bar built in code gets these fields
        // from init.
        mActionBack = (ImageView) findViewById(R.id.title_bar_left);
        mTitle = (TextView) findViewById(R.id.title_bar_title);
        mRightBtn = (Button) findViewById(R.id.title_right_button);
    }

    public void setTitle(String title) {
        // mTitle must have been found in the inflated layout, or setting the text fails.
        mTitle.setText(title);
    }

    public void setTitle(int resid) {
        mTitle.setText(resid);
    }

    public void setLeftOnClickListener(OnClickListener listener) {
        // The listener is set on the left image itself, so only taps on that image trigger it.
        mActionBack.setOnClickListener(listener);
    }
    
    public void setRightVisible(int visibility) {
        // Expects a View visibility constant such as View.VISIBLE, View.INVISIBLE or View.GONE.
        mRightBtn.setVisibility(visibility);
    }
    
    public void setRightText(int resid) {
        mRightBtn.setText(resid);
    }
    
    public void setRightOnClickListener(OnClickListener listener) {
        // The right button is found once in init or onFinishInflate and reused here, so it must
        // exist in the inflated layout.
        mRightBtn.setOnClickListener(listener);
    }

}
