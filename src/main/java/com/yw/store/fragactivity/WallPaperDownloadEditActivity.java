/*
 * Runs the downloaded-wallpaper manager screen: it hosts a LocalWallPaperManagerFragment and
 * switches an edit mode from the title bar's right button. initBase sets up the title bar and the
 * bottom bar, then init places the fragment in the container and registers this activity as its
 * callback, so the fragment can ask isCanEdit. While edit mode is on, the bottom bar is shown and
 * its select-all and delete views forward to the fragment. Leaving edit mode clears the fragment's
 * selection and hides the bar again.
 */
package com.yw.store.fragactivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yw.store.R;
import com.yw.store.fragactivity.fragment.LocalWallPaperManagerFragment;
import com.yw.store.utils.DialogHelper;

public class WallPaperDownloadEditActivity extends BaseExtraFragmentActivity
        implements View.OnClickListener, LocalWallPaperManagerFragment.WallPaperCallback {
    /**
     * Edit-mode flag; only mRightListener changes it, and the fragment reads it through isCanEdit.
     */
    private boolean isCanEdit = false;
    private FragmentTransaction fragmentTransaction;

    private LocalWallPaperManagerFragment mFragment;
    private ViewGroup mBottomLayout;
    private TextView mSelectAll;
    private ImageView mDelete;

    public WallPaperDownloadEditActivity() {
        // The layout id is assigned at construction, ahead of any lifecycle call on this activity.
        mLayoutId = R.layout.extra_wallpaper_downed_activity;
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
    }

    @Override
    protected void initBase() {
        mTitle = getString(R.string.wallpaper_manager);
        mTitleBar.setRightVisible(View.VISIBLE);
        mTitleBar.setRightText(R.string.wallpaper_select);
        mTitleBar.setRightOnClickListener(mRightListener);

        mBottomLayout = (ViewGroup) findViewById(R.id.wallpaper_downed_bottom_Layout);
        mSelectAll = (TextView) mBottomLayout.findViewById(R.id.wallpaper_select_all);
        mDelete = (ImageView) mBottomLayout.findViewById(R.id.wallpaper_delete);
        mSelectAll.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        init(getIntent());
    }

    private void init(Intent intent) {
        FragmentManager fm = getSupportFragmentManager();
        fragmentTransaction = fm.beginTransaction();
        // An existing fragment instance is reused if init runs again, instead of creating a second
        // one.
        if (mFragment == null) {
            mFragment = LocalWallPaperManagerFragment.getInstance();
        }
        fragmentTransaction.replace(R.id.help_container, mFragment);
        fragmentTransaction.commit();
        // commit only schedules the transaction, so the callback is set on the instance right
        // away, independent of when the fragment is attached.
        mFragment.setWallPaperCallback(this);
    }

    private View.OnClickListener mRightListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // Entering edit mode is refused with a toast when the fragment has no items. Leaving
            // edit mode is always allowed, even if the list has since become empty.
            if (!isCanEdit && mFragment.getItemCount() < 1) {
                DialogHelper.showShortToast(WallPaperDownloadEditActivity.this,
                        R.string.no_downloaded_wallpaper);
            } else {
                if (isCanEdit) {
                    // The selection is cleared before the bar is hidden, so no selected items
                    // remain once edit mode ends.
                    mFragment.cancelSelected();
                    mTitleBar.setRightText(R.string.wallpaper_select);
                    mBottomLayout.setVisibility(View.GONE);
                    isCanEdit = false;
                } else {
                    mTitleBar.setRightText(R.string.wallpaper_cancel);
                    mBottomLayout.setVisibility(View.VISIBLE);
                    isCanEdit = true;
                }
            }
        }
    };

    @Override
    public boolean isCanEdit() {
        return isCanEdit;
    }

    @Override
    public void onClick(View v) {
        // Identity comparison picks which bottom-bar view was tapped; any other view is ignored.
        if (v == mSelectAll) {
            mFragment.selectAll();
        } else if (v == mDelete) {
            mFragment.deleteSelected();
        }
    }
}
