/*
 * A ListView that overlays a section index bar, which a RingContactManager draws and controls. The
 * list reads five colors from the ring_set_attrs styleable and hands them to the manager. It then
 * forwards its size changes, drawing, touches and adapter to the manager, and the manager gets
 * each touch before the list does.
 */
package com.yw.store.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewDebug;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.yw.store.R;

public class IndexListView extends ListView {

    private RingContactManager mContactsManager;
    private boolean isFastScrollEnabled = true;

    private int mTextNormalColor;
    private int mTextFocusColor;
    private int mTextSelectedColor;
    private int mBarBgNormalColor;
    private int mBarBgFocusColor;

    public IndexListView(Context context) {
        super(context);
        init(context, null);
    }

    public IndexListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public IndexListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context cx, AttributeSet attrs) {
        // Colors are read by position 0 to 4, so they depend on the attribute order declared in
        // ring_set_attrs.
        TypedArray a = cx.obtainStyledAttributes(attrs, R.styleable.ring_set_attrs);
        mTextNormalColor = a.getColor(0, Color.GRAY);
        mTextFocusColor = a.getColor(1, Color.WHITE);
        mTextSelectedColor = a.getColor(2, Color.BLACK);
        mBarBgNormalColor = a.getColor(3, Color.TRANSPARENT);
        mBarBgFocusColor = a.getColor(4, Color.BLACK);
        // Recycled right away, because the colors have already been copied into fields.
        a.recycle();

        if (mContactsManager == null) {
            // At this point the list has no adapter, so the manager starts with no sections, and
            // setAdapter supplies them later.
            mContactsManager = new RingContactManager(getContext(), this);
            mContactsManager.setColor(mTextNormalColor, mTextFocusColor, mTextSelectedColor, mBarBgNormalColor, mBarBgFocusColor);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The index is drawn after the rows so it appears on top of them.
        super.draw(canvas);
        if (mContactsManager != null) {
            mContactsManager.draw(canvas);
        }
    }


    @Override
    @ViewDebug.ExportedProperty
    public boolean isFastScrollEnabled() {
        return isFastScrollEnabled;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mContactsManager != null) {
            // The manager builds the bar's rectangle from this size, and its drawing and hit
            // testing use that rectangle.
            mContactsManager.setLayoutSizeChange(w, h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The index bar takes the touches that it accepts; the rest scroll the list.
        if (mContactsManager != null && mContactsManager.onTouchEvent(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (mContactsManager != null) {
            // An adapter that doesn't implement SectionIndexer leaves the manager's earlier
            // sections in place.
            mContactsManager.initSectionIndexer(adapter);
        }
    }
}
