/*
 * Runs the "more" menu. Every child of the menu container except the last becomes a clickable row,
 * and a click opens the activity that matches the row's id. The logout button calls the platform
 * logout, sets the ApiClient cookie to an empty string and hides itself. onResume shows that
 * button only while the user is logged in.
 */
package com.yw.store.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.yw.platform.YWPlatform;
import com.yw.store.R;
import com.yw.store.YWApplication;
import com.yw.store.activity.AboutActivity;
import com.yw.store.activity.FeedbackActivity;
import com.yw.store.activity.HelpActivity;
import com.yw.store.activity.SettingsActivity;
import com.yw.store.fragactivity.AppCollectionActivity;
import com.yw.store.fragactivity.AppManagerFragmentActivity;
import com.yw.store.fragactivity.YHomeFragmentActivity;
import com.yw.store.service.httpclient.ApiClient;
import com.yw.store.utils.SwitchActivity;

/**
 * @Description 更多
 * @Package com.yw.store.fragment
 */
public class MainMoreFragment extends Fragment implements OnClickListener {

    private ViewGroup mLayout;
    private LinearLayout mContentLayout;
    /**
     * Static and overwritten in onActivityCreated with the container's child count minus one, so
     * the initial 5 does not last.
     */
    private static int ITEM_COUNT = 5;
    private RelativeLayout[] items;
    private Button mExitLogin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mLayout = (ViewGroup) inflater.inflate(R.layout.more_menu, container,
                false);
        mContentLayout = (LinearLayout) mLayout
                .findViewById(R.id.menu_items_Layout);
        mExitLogin = (Button) mLayout.findViewById(R.id.more_user_exit);
        mExitLogin.setOnClickListener(this);
        return mLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The last child is left out of the row list. For example, 8 children give 7 rows, and
        // each row is cast to RelativeLayout.
        ITEM_COUNT = mContentLayout.getChildCount() - 1;
        items = new RelativeLayout[ITEM_COUNT];
        for (int i = 0; i < ITEM_COUNT; i++) {
            items[i] = (RelativeLayout) mContentLayout.getChildAt(i);
            items[i].setOnClickListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (YWPlatform.getInstance().isLogined(getActivity())) {
            mExitLogin.setVisibility(View.VISIBLE);
        } else {
            mExitLogin.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Class<?> clazz = null;
        switch (v.getId()) {
            case R.id.more_user_center:
                clazz = YHomeFragmentActivity.class;
                break;
            case R.id.more_collection:
                clazz = AppCollectionActivity.class;
                break;
            case R.id.more_manager:
                clazz = AppManagerFragmentActivity.class;
                break;
            case R.id.more_setting:
                clazz = SettingsActivity.class;
                break;
            case R.id.more_help:
                clazz = HelpActivity.class;
                break;
            case R.id.more_about:
                clazz = AboutActivity.class;
                break;
            case R.id.more_feedback:
                clazz = FeedbackActivity.class;
                break;
            // Returns early so no activity is started. The platform constant passed in asks the
            // logout to reset the auto-login setting.
            case R.id.more_user_exit:
                final YWPlatform SDK = YWPlatform.getInstance();
                SDK.ywLogout(YWPlatform.LOGOUT_TO_RESET_AUTO_LOGIN_CONFIG,
                        getActivity());
                ApiClient.setCookie(YWApplication.APPLICATION, "");
                mExitLogin.setVisibility(View.GONE);
                return;
            default:
                break;
        }
        SwitchActivity.startSecondLevelActivity(getActivity(), clazz);
    }
}
