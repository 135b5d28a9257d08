/*
 * Runs the home screen: a login prompt or the logged-in account panel, up to three recent question
 * rows, the state of the newest appeal, and shortcut tiles that open other screens. The root view
 * is inflated once and reused. onActivityCreated binds the views and click handlers, and the base
 * class's loading cycle then calls processLoading. When the user is logged in, processLoading
 * requests home data; otherwise it posts message 125 after 100 ms. completeLoading then switches
 * the login panels and fills the question and appeal rows from the returned YWViewInfo. onResume
 * reloads when the platform's login state differs from the one stored at the previous resume.
 */
package com.yw.store.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yw.platform.YWCallBackListener;
import com.yw.platform.YWPlatform;
import com.yw.store.R;
import com.yw.store.YWApplication;
import com.yw.store.base.YWLogger;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.db.YWSettingProperties;
import com.yw.store.fragactivity.APPSelfServiceActivity;
import com.yw.store.fragactivity.AppAppealActivity;
import com.yw.store.fragactivity.AppAppealQueryActivity;
import com.yw.store.fragactivity.AppPayActivity;
import com.yw.store.fragactivity.AppQuesResultQueryActivity;
import com.yw.store.fragment.adapter.YWQuestionListAdapter;
import com.yw.store.service.http.YWHttpManager;
import com.yw.store.service.httpclient.ApiClient;
import com.yw.store.ui.CircleImageView;
import com.yw.store.utils.DialogHelper;
import com.yw.store.utils.SwitchActivity;
import com.yw.store.widget.AdContentLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 首页
 * @Package com.yw.store.fragment
 */
public class MainHomeFragment extends ADBaseFragment implements
        OnClickListener {
    /**
     * Static, so it is shared by every instance. setUpdateQuestion sets it, and onResume clears it
     * once it has sent one question request.
     */
    private static boolean isNeedUpdateQuestion = false;
    private LinearLayout mNoLoginContainer;
    private LinearLayout mLoginedContainer;
    private LinearLayout mQuesContainer;
    /**
     * Login state as seen at the last onResume. The next onResume compares it with the platform's
     * state to detect a login or logout in between.
     */
    private boolean isLogined = false;
    private LinearLayout mServiceLayout;
    private LinearLayout mPayLayout;
    private LinearLayout mAskLayout;
    private LinearLayout mAppealLayout;
    private RelativeLayout mMessageLayout;
    private CircleImageView mUserIcon;
    private TextView mAccountTextView;
    private Button mLoginBtn;
    private TextView mShowAllQues;
    /**
     * Cached across onCreateView calls, so the views bound in onActivityCreated stay the same
     * objects.
     */
    private View rootView = null;
    private static final String TAG = "YHomeFragment";
    private RelativeLayout mAppealMsgLayout;
    /**
     * Holds at most three question maps copied from the latest result. initQues rebuilds it on
     * each call.
     */
    protected List<Map<String, Object>> mQuesDataList = new ArrayList<>();

    /**
     * Lets any caller mark the question list stale. The next onResume of a logged-in home fragment
     * then fetches page 0 with tag 6.
     */
    public static void setUpdateQuestion(boolean isNeed) {
        isNeedUpdateQuestion = isNeed;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.yhome_frame, null);
        }

        // A reused view can still be attached to the previous container. Detaching it here avoids
        // the IllegalStateException Android throws when a view that already has a parent is added
        // again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (null != parent) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void initRes() {

    }

    /**
     * Binding must happen here rather than in onCreateView because every lookup goes through
     * getView(), which is set only after onCreateView returns. mAdLayout is inherited and used by
     * the ad loading in the base class.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdLayout = (AdContentLayout) getView().findViewById(R.id.yhome_ad_layout);
        mNoLoginContainer = (LinearLayout) getView().findViewById(
                R.id.yhome_no_login_container);
        mLoginedContainer = (LinearLayout) getView().findViewById(
                R.id.yhome_logined_container);
        mQuesContainer = (LinearLayout) getView().findViewById(
                R.id.yhome_question_container);
        mServiceLayout = (LinearLayout) getView().findViewById(
                R.id.yhome_service_layout);
        mPayLayout = (LinearLayout) getView().findViewById(
                R.id.yhome_pay_layout);
        mAskLayout = (LinearLayout) getView().findViewById(
                R.id.yhome_question_layout);
        mAppealLayout = (LinearLayout) getView().findViewById(
                R.id.yhome_appeal_layout);
        mServiceLayout.setOnClickListener(this);
        mPayLayout.setOnClickListener(this);
        mAskLayout.setOnClickListener(this);
        mAppealLayout.setOnClickListener(this);

        mShowAllQues = (TextView) getView()
                .findViewById(R.id.yhome_show_all_btn);
        mShowAllQues.setOnClickListener(this);
        mLoginBtn = (Button) getView().findViewById(R.id.yhome_to_login_btn);
        mLoginBtn.setOnClickListener(this);
        mAccountTextView = (TextView) getView().findViewById(
                R.id.yhome_user_name);
        mMessageLayout = (RelativeLayout) getView().findViewById(R.id.yhome_message_layout);
        mMessageLayout.setOnClickListener(this);

        mAppealMsgLayout = (RelativeLayout) getView().findViewById(R.id.yhome_appeal_msg_layout);
        mAppealMsgLayout.setOnClickListener(this);
        mUserIcon = (CircleImageView) getView().findViewById(
                R.id.yhome_user_icon);
        // Tapping the avatar opens the platform's own user-info editor.
        mUserIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                YWPlatform.getInstance().ywEditUserInfo(getActivity());
            }
        });

    }

    /**
     * mHasUpdate is inherited. On the first resume it is only switched on, so no reload happens.
     * On later resumes a change in login state triggers reLoad(null): for example, logged out at
     * the last resume and logged in now.
     */
    @Override
    public void onResume() {
        super.onResume();
        final boolean temp = YWPlatform.getInstance().isLogined(
                getActivity());
        if (mHasUpdate) {
            if (temp != isLogined) {
                reLoad(null);
            }
        } else {
            mHasUpdate = true;
        }
        isLogined = temp;
        if (isLogined) {
            mAccountTextView.setText(YWPlatform.getInstance().ywGetAccount(
                    getActivity()));
            // The reply goes to getHandler(). Clearing the flag right away stops the next resume
            // from sending the same request again.
            if (isNeedUpdateQuestion) {
                mInfo.pageno = 0;
                mInfo.tag = 6;
                YWHttpManager.getInstance().getQuesResultFromHttp(mInfo,
                        getHandler());
                isNeedUpdateQuestion = false;
            }
        }
    }

    @Override
    public void initOnCreated() {

    }

    @Override
    public void onRefresh(Object object) {

    }

    /**
     * Only the question rows are redrawn from refreshed data; the login panels and the appeal row
     * are left as they are.
     */
    @Override
    public void handlerRefresh(Object object) {
        mInfo = (YWViewInfo) object;
        initQues(mInfo);
    }

    @Override
    public void processMessage(Message msg) {
        // Message 65 is answered by posting message 125 after 100 ms. Every message, 65 included,
        // is then passed to the base class.
        switch (msg.what) {
            case 65: {
                getHandler().sendEmptyMessageDelayed(125, 100L);
            }
                break;

            default:
                break;
        }
        super.processMessage(msg);
    }

    /**
     * The argument is ignored and mInfo is reused with page 0 and tag 4. Each request future is
     * added to mFutureList. When logged out, no home request is sent and message 125 is posted
     * instead.
     */
    @Override
    public void processLoading(YWViewInfo info) {
        mInfo.pageno = 0;
        mInfo.tag = 4;
        if (YWPlatform.getInstance().isLogined(getActivity())) {
            mFutureList.add(YWHttpManager.getInstance().getHomeResultFromHttp(
                    mInfo, getHandler()));
        } else {
            getHandler().sendEmptyMessageDelayed(125, 100L);
        }
        // Ad data is fetched again only after an earlier ad load failed. The flag is reset before
        // the request, so one retry is made per loading pass, keyed "mcenter" with tag 30.
        if (mLoadADError) {
            mLoadADError = false;
            mADInfo.tag = 30;
            mADInfo.key = "mcenter";
            mFutureList.add(YWHttpManager.getInstance().getADDataFromHttp(mADInfo,
                    getHandler()));
        }
    }

    /**
     * Even when nothing is loaded, the login and logged-out panels are synced with the platform's
     * current state.
     */
    @Override
    public void noNeedLoading() {
        super.noNeedLoading();
        changLogin();
    }

    @Override
    protected void completeLoading(Object object) {
        // A reply can arrive after the view is gone, so nothing is touched unless the view still
        // exists. The panels, questions and appeal are updated before the base class finishes
        // loading.
        if (isViewExist()) {
            changLogin();
            mInfo = (YWViewInfo) object;
            initQues(mInfo);
            initAppeal(mInfo);
            super.completeLoading(object);
        }
    }

    /**
     * info.data is read as a list of maps, and only the first entry is used. Its "appealState"
     * string is parsed as an int: 0 shows the appeal_state_ing text in parentheses, and any other
     * value shows appeal_state_ed. A null info leaves the row as it was.
     */
    private void initAppeal(YWViewInfo info) {
        if(info != null) {
            List<Map<String, Object>> list = (List<Map<String, Object>>) info.data;
            if(list != null && list.size() >=1) {
                Map<String, Object> map = list.get(0);
                getView().findViewById(R.id.yhome_appeal_msg_layout).setVisibility(View.VISIBLE);
                TextView stateTextView = (TextView) getView().findViewById(R.id.yhome_appeal_state);
                int state = Integer.parseInt((String)map.get("appealState"));
                if(state == 0) {
                    stateTextView.setText("(" +  getString(R.string.appeal_state_ing) +")");
                } else {
                    stateTextView.setText("(" +  getString(R.string.appeal_state_ed) +")");
                }

            } else {
                // A null or empty list hides the appeal row.
                getView().findViewById(R.id.yhome_appeal_msg_layout).setVisibility(View.GONE);
            }

        }
    }

    /**
     * Both callers assign mInfo before calling, so info and mInfo are the same object here. Status
     * -2 hides the question title and list, status 1 shows and fills them, and any other status
     * returns with their visibility unchanged.
     */
    private void initQues(YWViewInfo info) {
        if (info != null) {
            if (mInfo.status == -2) {
                getView().findViewById(R.id.yhome_ques_title_layout)
                        .setVisibility(View.GONE);
                getView().findViewById(R.id.yhome_question_list_layout)
                        .setVisibility(View.GONE);
                return;
            } else if (mInfo.status == 1) {
                View view = getView();
                if (view == null) {
                    YWLogger.i(TAG, "initQues view = null");
                    return;
                }
                view.findViewById(R.id.yhome_ques_title_layout)
                        .setVisibility(View.VISIBLE);
                view.findViewById(R.id.yhome_question_list_layout)
                        .setVisibility(View.VISIBLE);
            } else { // 列表加载失败，怎么办？不显示问答底图即可。
                return;
            }

            // Caps the rows at three: a list of 5 entries gives 3 rows, and a list of 2 gives 2.
            int count = mInfo.dataList.size();
            if (count > 3) {
                count = 3;
            }
            mQuesDataList.clear();
            for (int i = 0; i < count; i++) {
                mQuesDataList.add(mInfo.dataList.get(i));
            }
            // The container is cleared only when there is at least one entry, so an empty result
            // keeps the rows already shown.
            if (mQuesDataList.size() > 0) {
                mQuesContainer.removeAllViews();
                for (int i = 0; i < mQuesDataList.size(); i++) {
                    // Each row is built by YWQuestionListAdapter. onListItemClick reads the row's
                    // tag as the question id.
                    View view = getView(mQuesDataList.get(i));
                    view.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            onListItemClick(v);
                        }
                    });
                    mQuesContainer.addView(view, new LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT));
                }
            }
        }

    }

    /**
     * Exactly one of the two containers is visible at a time, chosen by the platform's login
     * state.
     */
    private void changLogin() {
        if (YWPlatform.getInstance().isLogined(getActivity())) {
            mNoLoginContainer.setVisibility(View.GONE);
            mLoginedContainer.setVisibility(View.VISIBLE);
        } else {
            mLoginedContainer.setVisibility(View.GONE);
            mNoLoginContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateFragmentState() {
    }

    /**
     * Overloads Fragment.getView() with a map argument and builds one question row for it.
     */
    private View getView(Map<String, Object> map) {
        return YWQuestionListAdapter.getView(getActivity(), map);
    }

    @Override
    public void onListItemClick(View view) {
        // String.valueOf turns a null tag into the text "null". That text is passed as the
        // "question_id" extra.
        final String quesId = String.valueOf(view.getTag());
        final Intent intent = new Intent(getActivity(), AppQuesResultQueryActivity.class);
        intent.putExtra("question_id", quesId);
        SwitchActivity.startSecondLevelActivity(getActivity(), intent);
    }

    @Override
    public void onClick(View v) {
        // Routes by view id. Unknown ids fall through to default and do nothing.
        switch (v.getId()) {
            case R.id.yhome_service_layout://dial the customer service hotline
                final Intent myIntentDial = new Intent("android.intent.action.DIAL", Uri.parse("tel:4001234567"));
                startActivity(myIntentDial);
                break;
            case R.id.yhome_pay_layout://entry my pay wizard
                SwitchActivity.startSecondLevelActivity(getActivity(), AppPayActivity.class);
                break;
            case R.id.yhome_question_layout: // entry sefservice activity
                SwitchActivity.startSecondLevelActivity(getActivity(), APPSelfServiceActivity.class);
                break;
            case R.id.yhome_appeal_layout://entry my appeal.
                SwitchActivity.startSecondLevelActivity(getActivity(), AppAppealActivity.class);
                break;
            case R.id.yhome_message_layout:// show the details dialog of a fixed app
                // A fixed map for one app is passed to the inherited showDetailsDialog.
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("appId", "77102");
                map.put("appBundleId", "dfh");
                map.put("appDUrl", "https://cdn.store.example/games/sample_game_v1.0.apk");
                map.put("appCategoryId", "50");
                showDetailsDialog(map);
                break;
            case R.id.yhome_show_all_btn: // open questn list activity
                // The full question list opens only for a logged-in user; otherwise a short toast
                // asks the user to log in.
                if (YWPlatform.getInstance().isLogined(getActivity())) {
                    SwitchActivity.startSecondLevelActivity(getActivity(),
                            AppQuesResultQueryActivity.class);
                } else {
                    DialogHelper.showShortToast(getActivity(), R.string.please_login);
                }
                break;
            case R.id.yhome_appeal_msg_layout: // open appeal result query
                    SwitchActivity.startSecondLevelActivity(getActivity(), AppAppealQueryActivity.class);
                break;
            case R.id.yhome_to_login_btn:
                login();
                break;
            default:
                break;
        }

    }

    /**
     * Turns auto-login off, then starts the platform login. Only result code 0 is acted on.
     */
    private void login() {
        final YWPlatform SDK = YWPlatform.getInstance();
        SDK.setAutoLogin(getActivity(), false);
        SDK.ywLogin(getActivity(),
                new YWCallBackListener.OnLoginProcessListener() {

                    @Override
                    public void finishLoginProcess(final int code) {
                        if (code == 0) {
                            final List<String> list = YWPlatform.getInstance()
                                    .getCookie(getActivity());
                            String cookie = "";
                            // Keeps each cookie string that contains "userid" or "usersign", up to
                            // and including its first ';'. For example, "userid=7; path=/" adds
                            // "userid=7;". A matching string with no ';' gives indexOf -1, so
                            // substring(0, 0) adds nothing.
                            for (int i = 0; i < list.size(); i++) {
                                final String str = list.get(i);
                                if (str.contains("userid")
                                        || str.contains("usersign")) {
                                    cookie += str.substring(0,
                                            str.indexOf(";") + 1);
                                }
                            }
                            // The joined cookie goes to ApiClient and to the stored settings only
                            // when at least one part matched.
                            if (!TextUtils.isEmpty(cookie)) {
                                ApiClient.setCookie(YWApplication.APPLICATION,
                                        cookie);
                                YWSettingProperties
                                        .getInstance(getActivity())
                                        .setCookies(
                                                cookie);
                            }
                        }
                    }
                });
    }

}
