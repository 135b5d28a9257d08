package com.yw.store.dialog;

import android.view.ViewGroup;

/**
 * Contract for handing a dialog the layout parameters that size its content.
 */
public interface DialogChangeSizeInterface {
    
    /**
     * 设置dialog窗体的大小
     * @param lp
     */
    public void setViewSize(ViewGroup.LayoutParams lp);
    
}
