/*
 * Runs the recommendation carousel. The activity header is hidden while this view exists, and the
 * root view is inflated once and reused. processLoading requests category 50, page 0, tag 4
 * through mHandler. completeLoading copies the entries, attaches a new adapter and page listener
 * to the JazzyViewPager, and then sets the pager width from its height. The arrow buttons step
 * through pages, the title button opens RecommendDialogFragment, and the public click methods act
 * on the entry of the current page.
 */
package com.yw.store.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.yw.store.MainTabActivity;
import com.yw.store.R;
import com.yw.store.base.YWLogger;
import com.yw.store.bean.YWBaseDTask;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.db.YWSettingProperties;
import com.yw.store.dialogfragment.DetailsDialogFragment;
import com.yw.store.fragactivity.AppSearchFragmentActivity;
import com.yw.store.fragment.adapter.RecommendViewPagerAdapter;
import com.yw.store.listener.RecommendViewPagerListener;
import com.yw.store.service.YWService;
import com.yw.store.service.http.YWHttpManager;
import com.yw.store.utils.IOStreamUtils;
import com.yw.store.utils.SwitchActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Description 推荐
 * @Package com.yw.store.fragment
 * @FileName MainRecommendFragment.java
 */
public class MainRecommendFragment extends CommonAppFragment implements
        OnClickListener {
    private View mRootView = null;
    private JazzyViewPager pager;
    private ImageButton left_button;
    private ImageButton right_button;
    private Button button;
    public static int mPosition = 0;
    /**
     * Entries shown by the pager. The list is cleared and refilled on each completed load rather
     * than replaced, and the same reference is passed to the adapter, the page listener and the
     * dialog.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    private RecommendViewPagerAdapter mRecommendViewPagerAdapter;

    @Override
    public void initRes() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        ((MainTabActivity) getActivity()).setHeaderVisible(View.GONE);
        // The host activity must be a MainTabActivity for the header cast above. onDestroyView
        // makes the header visible again.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.recommend_main_frame, null);
        }

        // 因为共用这个view，所以先判断一下是否是被使用
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (null != parent) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void initOnCreated() {
        pager = (JazzyViewPager) getView().findViewById(R.id.recommend_viewpager);
        pager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.viewpager_pager_spacing));
        // Keeps two pages built on each side of the current one.
        pager.setOffscreenPageLimit(2);
        pager.setTransitionEffect(JazzyViewPager.TransitionEffect.Stack);

        button = (Button) getView().findViewById(R.id.header_title_button);
        left_button = (ImageButton) getView().findViewById(R.id.left_button);
        right_button = (ImageButton) getView()
                .findViewById(R.id.right_button);

        // The pager starts on page 0, so the left arrow starts hidden. RecommendViewPagerListener
        // receives both arrows.
        left_button.setVisibility(View.GONE);
        left_button.setOnClickListener(this);
        right_button.setOnClickListener(this);
        button.setOnClickListener(this);
    }

    private void initAction(List<Map<String, Object>> list) {
        mRecommendViewPagerAdapter = new RecommendViewPagerAdapter(this,list,getHandler(),pager);
        pager.setAdapter(mRecommendViewPagerAdapter);
        pager.setCurrentItem(0);
        pager.setOnPageChangeListener(new RecommendViewPagerListener(left_button,right_button,list));

    }

    @Override
    public void processMessage(Message msg) {
        // 66: the reply did not parse; it shows the error page as a network error does.
        if (msg.what == 66) {
            errorLoading(msg.obj);
        }
    }

    @Override
    public void processLoading(YWViewInfo info) {
        mInfo.tag = 4;
        mInfo.pageno = 0;
        mInfo.catedoryid = 50;
        YWHttpManager.getInstance().getRecommendFromHttp(mInfo, mHandler);
    }

    @Override
    protected void completeLoading(final Object object) {

        // Every entry of dataList is copied in order. An empty dataList gives an empty adapter.
        YWViewInfo info = (YWViewInfo) object;
        list.clear();
        for (int i = 0; i < info.dataList.size(); i++) {
            list.add(info.dataList.get(i));
        }

        initAction(list);
        super.completeLoading(object);
        setSize();
    }
    /**
     * Sets the width to height × 900 / 1350 with integer math. For example, a height of 1350 gives
     * 900, and a height of 1000 gives 666.
     */
    void setSize(){
        int h=pager.getHeight();
        int w=h*900/1350;
        LayoutParams pg = pager.getLayoutParams();
        pg.width=w;
        pager.setLayoutParams(pg);
    }
    @Override
    public void onDestroyView()
    {
        ((MainTabActivity) getActivity()).setHeaderVisible(View.VISIBLE);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Only arrowScroll moves the pager. On the first page the left arrow does nothing, and on
        // the last page the right arrow does nothing.
        int position = pager.getCurrentItem();
        switch (v.getId()) {
            case R.id.left_button:
                if (position == 0) {
                } else {
                    position = position - 1;
                    pager.arrowScroll(View.FOCUS_BACKWARD);
                }

                break;
            case R.id.right_button:
                if (position == list.size() - 1) {
                } else {
                    position = position + 1;
                    pager.arrowScroll(View.FOCUS_FORWARD);
                }
                break;
            case R.id.header_title_button:
                onEayleClick();
                break;

            default:
                break;
        }
    }

    /**
     * Any dialog already tagged "dialog" is removed in the same transaction. Adding to the back
     * stack lets Back dismiss the new dialog.
     */
    private void onEayleClick() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        RecommendDialogFragment fmFragment = RecommendDialogFragment
                .newInstance(list, this);
        fmFragment.show(ft, "dialog");

    }
    /**
     * Opens search with the current entry's "apptitle" as the keyword. A missing key yields the
     * text "null".
     */
    public void onToolClick(View view)
    {
        int position = pager.getCurrentItem();
        Intent intent = new Intent(getActivity(),AppSearchFragmentActivity.class);
        intent.putExtra("keyword",String.valueOf(list.get(position).get("apptitle")));
        SwitchActivity.startSecondLevelActivity(getActivity(),intent);
    }
    /**
     * arg0 must be an ImageView, and its drawable becomes the task icon. The task takes its URL
     * from "download_src" and its name from "apptitle". Sizes start at 0, type is 4, and the
     * install flag comes from the auto-install setting. The task is then handed to the service.
     */
    public void onDownClick(View arg0)
    {
        int position = pager.getCurrentItem();

        Drawable drawable=((ImageView)arg0).getDrawable();
        YWBaseDTask task = new YWBaseDTask();
        task.id = 0;
        task.icon = drawable;
        task.url = String.valueOf(list.get(position).get("download_src"));
        task.name = String.valueOf(list.get(position).get("apptitle"));
        // The file name is the URL segment between the last '/' and the last '.'. For example,
        // "d/game.apk" gives "game". Without a '.' after its last '/', the whole segment is used.
        task.fileName = IOStreamUtils.parsePackname(task.url);
        task.size = (long) 0;
        task.dsize = (long) 0;
        task.support = true;
        task.type = 4;

        task.install = YWSettingProperties.getInstance(
                getActivity().getApplicationContext()).getAutoInstallState();
        task.dataString ="";
        task.itemDownload = null;
        Object tag = null;
        YWLogger.i("base","appdownload tag:" + tag);

        ((YWService) MainTabActivity.getService()).downLoad(task);
    }
    /**
     * Opens the details dialog for the current page's entry, first removing any dialog tagged
     * "details_dialog".
     */
    public void showDetailsDialog() {
        int position = pager.getCurrentItem();
        final Map<String ,Object> resMap=list.get(position);
        final FragmentTransaction ft = getFragmentManager()
                .beginTransaction();
        final Fragment prev = getFragmentManager().findFragmentByTag(
                "details_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // Create and show the dialog.
        DetailsDialogFragment.getInstance(resMap).show(ft, "details_dialog");
    }
    /**
     * Same as showDetailsDialog, but for a map supplied by the caller instead of the current
     * page's entry.
     */
    public void onRecommendClik(Map<String, Object> data) {
        final FragmentTransaction ft = getFragmentManager()
                .beginTransaction();
        final Fragment prev = getFragmentManager().findFragmentByTag(
                "details_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // Create and show the dialog.
        DetailsDialogFragment.getInstance(data).show(
                ft, "details_dialog");
    }
}
