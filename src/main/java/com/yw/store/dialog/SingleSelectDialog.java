/*
 * Shows a titled list of choices. Tapping a row reports its position to the caller's listener and
 * then closes the dialog. Title, items, listener and size are only stored by the setters. onCreate
 * later inflates the layout, applies mLayoutParams and calls initWidget, which pushes the stored
 * values into the views. Setters must therefore be called before the dialog is first shown; later
 * calls change the fields but not the displayed views unless initWidget is called again.
 */
package com.yw.store.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yw.store.R;
import com.yw.store.base.YWLogger;

public class SingleSelectDialog extends Dialog implements DialogChangeSizeInterface {
    private Context mContext;

    private DialogInterface.OnClickListener mOnClickListener;

    private CharSequence[] mItems;

    private String mTitleText;

    private TextView mTitle;

    private ListView mContentList;

    private ListAdapter mAdapter;

    private ViewGroup.LayoutParams mLayoutParams;

    public SingleSelectDialog(Context context) {
        super(context, R.style.yw_LoginDialog);
        mContext = context;
        // Default size is full width and content height. setViewSize replaces it.
        mLayoutParams = new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout view = (LinearLayout) LayoutInflater.from(mContext).inflate(
                R.layout.select_list_dialog, null);
        // The params are applied here once, so setViewSize only takes effect if called before the
        // dialog is first created.
        setContentView(view, mLayoutParams);

        mTitle = (TextView) view.findViewById(R.id.dialog_title);
        mContentList = (ListView) view.findViewById(R.id.dialog_listview);

        initWidget();

        setCanceledOnTouchOutside(true);
    }

    /**
     * The views are assigned in onCreate, so this must run after it. With null or empty items no
     * adapter is set and the list keeps any earlier one.
     */
    public void initWidget() {

        mContentList.setOnItemClickListener(ItemClickListener);
        if (mItems != null && mItems.length >= 1) {
            mAdapter = new ArrayAdapter<CharSequence>(getContext(),
                    R.layout.select_dialog_list_item, R.id.dialog_item_text, mItems);
            mContentList.setAdapter(mAdapter);
        }

        mTitle.setText(mTitleText);
    }

    public Dialog setTitleText(int resId) {
        mTitleText = mContext.getString(resId);
        return this;
    }

    public Dialog setTitleText(String titleText) {
        mTitleText = titleText;
        return this;
    }

    /**
     * items is a string-array resource id. checkedItem is not read, so no row is shown as
     * preselected.
     */
    public Dialog setSingleChoiceItems(int items, int checkedItem,
            DialogInterface.OnClickListener listener) {
        mItems = mContext.getResources().getTextArray(items);
        mOnClickListener = listener;
        return this;
    }

    public Dialog setSingleChoiceItems(CharSequence[] items, int checkedItem,
            DialogInterface.OnClickListener listener) {
        mItems = items;
        mOnClickListener = listener;
        return this;
    }

    /**
     * The listener receives this dialog and the tapped row position. dismiss runs whether or not a
     * listener was set.
     */
    private AdapterView.OnItemClickListener ItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(SingleSelectDialog.this, position);
            }
            dismiss();
        }
    };

    @Override
    public void setViewSize(ViewGroup.LayoutParams lp) {
        this.mLayoutParams = lp;
        YWLogger.i("WdForgetPasswordDialog", "setViewSize");
    }
}
