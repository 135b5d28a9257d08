/*
 * Runs a paged ad banner at the top of a store fragment and sizes it to the screen width on every
 * resume. Message 30 carries a YWViewInfo whose list feeds a YWAdAdapter and a YWAVWallController,
 * which also listens for page changes. YWAVAutoScroll then posts message 3 with the next position,
 * and processMessage turns the pager to that position. Auto-play runs only while mResume is true:
 * onPause stops it and onResume restarts it. A click on an ad opens a category list or a details
 * dialog, depending on its adType.
 */
package com.yw.store.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.yw.store.R;
import com.yw.store.YWApplication;
import com.yw.store.base.YWLogger;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.fragactivity.AppSortListActivity;
import com.yw.store.fragment.adapter.YWAdAdapter;
import com.yw.store.listener.YWAVWallController;
import com.yw.store.utils.SwitchActivity;
import com.yw.store.widget.AdContentLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ADBaseFragment extends CommonAppFragment {

    protected AdContentLayout mAdLayout;
    protected List<Map<String, Object>> mADDataList;
    /**
     * Set true in onResume and false in onPause; when the ads arrive, processMessage starts
     * auto-play only if this is true.
     */
    protected boolean mResume = false;
    /**
     * Created on the first message 30 and reused after that; until then it is null, so onPause and
     * onResume skip it.
     */
    protected YWAVWallController mPPAVWallController = null;
    /**
     * Set true by firstLoad or message 32, and false again once message 30 arrives.
     */
    protected boolean mLoadADError = false;
    protected View.OnClickListener AvListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each ad view's tag is its data map; a view with no tag, or an adType other than "1"
            // or "2", is ignored.
            Object tag = v.getTag();
            if (tag != null) {
                @SuppressWarnings("unchecked")
                Map<String, Object> data = (Map<String, Object>) tag;
                String type = (String) data.get("adType");
                // Type "2" opens AppSortListActivity with the ad's title and category id as
                // extras.
                if ("2".equals(type)) {
                    Intent intent = new Intent();
                    intent.putExtra("name", (String) data.get("adTitle"));
                    intent.putExtra("id", (String) data.get("adCategoryId"));
                    intent.setClass(getActivity(), AppSortListActivity.class);
                    SwitchActivity.startSecondLevelActivity(getActivity(),
                            intent);
                } else if ("1".equals(type)) {
                    // Type "1" copies the ad's title, id and category id under app key names and
                    // shows them in the details dialog.
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("appName", (String) data.get("adTitle"));
                    map.put("appId", (String) data.get("adId"));
                    map.put("appCategoryId", (String) data.get("adCategoryId"));
                    showDetailsDialog(map);
                }
            }
        }
    };

    protected YWViewInfo mADInfo = new YWViewInfo();

    public ADBaseFragment() {
        mADInfo.Loaded = false;
        mADInfo.dataList = new ArrayList<Map<String, Object>>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        mResume = false;
        if (mPPAVWallController != null) {
            mPPAVWallController.stopAutoPlayAV();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        mResume = true;
        super.onResume();
        setAdLayoutHeight();
        if (mPPAVWallController != null) {
            mPPAVWallController.stopAutoPlayAV();
            mPPAVWallController.startAutoPlayAV(new YWAVAutoScroll());
        }

    }

    @Override
    public void firstLoad() {
        mLoadADError = true;
        super.firstLoad();
    }

    /**
     * mAdLayout must already be set and must hold LinearLayout params, because they are cast here
     * on every resume.
     */
    protected void setAdLayoutHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int tempWidth = getResources().getInteger(R.integer.header_ad_width);
        int tempHeight = getResources().getInteger(R.integer.header_ad_height);
        LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) mAdLayout
                .getLayoutParams();
        // Keeps the resource aspect ratio at full screen width: with header_ad_width 720,
        // header_ad_height 300 and a 1080-pixel-wide screen, the height is 300 * (1080 / 720) =
        // 450. The double cast stops the ratio from being truncated to an integer.
        params.height = (int) (tempHeight * ((double) dm.widthPixels / tempWidth));
        mAdLayout.setLayoutParams(params);

    }

    @Override
    public void initRes() {

    }

    @Override
    public void initOnCreated() {

    }

    @Override
    public void processMessage(Message msg) {
        switch (msg.what) {
        case 3:
            // Message 3 comes from YWAVAutoScroll; arg1 is the page to show, and the pager scrolls
            // to it with animation.
            mAdLayout.setCurrentItem(msg.arg1, true);
            break;
        case 30:
            mLoadADError = false;
            YWViewInfo info = (YWViewInfo) msg.obj;
            mADDataList = info.dataList;
            mAdLayout.setAdapter(new YWAdAdapter(getActivity(), AvListener,
                    mADDataList, getHandler()));
            if (mPPAVWallController == null) {
                mPPAVWallController = new YWAVWallController();
            }
            // The controller is re-initialised with the new list's size each time message 30
            // arrives.
            mPPAVWallController.init(getActivity(), mAdLayout,
                    mADDataList.size());
            mAdLayout.setOnPageChangeListener(mPPAVWallController);
            YWApplication.sFromWelcomeStarted = 1;
            // The flag was just set to 1, so this starts auto-play exactly when the fragment is
            // resumed, and then sets the flag back to 0.
            if (mResume && YWApplication.sFromWelcomeStarted == 1) {
                mPPAVWallController.stopAutoPlayAV();
                mPPAVWallController.startAutoPlayAV(new YWAVAutoScroll());
                YWApplication.sFromWelcomeStarted = 0;
            }
            break;
        case 32:
            YWApplication.sFromWelcomeStarted = 1;
            mLoadADError = true;
            YWLogger.e("HomeActivity", "loadingADError");
            break;
        case 62:
            // Message 62 carries another Message in obj and forwards it unchanged to mHandler.
            mHandler.sendMessage((Message) msg.obj);
            break;
        default:
            break;
        }
    }

    @Override
    public void processLoading(YWViewInfo info) {

    }

    protected class YWAVAutoScroll implements Runnable {

        @Override
        public void run() {
            // Reading the next position and sending message 3 both happen under a lock on
            // mAdLayout.
            synchronized (mAdLayout) {
                Message message = new Message();
                message.what = 3;
                message.arg1 = mPPAVWallController.getNextAVPosition();
                mHandler.sendMessage(message);
            }
        }

    }

}
