/*
 * Runs the self-service question flow inside help_container: onCreate shows a QuesEditFragment,
 * and changeFrangment stores the given question map and replaces that fragment with a
 * QuesEditSubmitFragment. The map is kept as shared state, and getQuesContentMap returns it to
 * callers. The submit step is added to the back stack, so Back returns to the edit fragment; the
 * first fragment is not added, so Back from it leaves the activity.
 */
package com.yw.store.fragactivity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.yw.store.R;
import com.yw.store.base.YWLogger;
import com.yw.store.fragactivity.fragment.QuesEditFragment;
import com.yw.store.fragactivity.fragment.QuesEditSubmitFragment;
import com.yw.store.utils.SwitchActivity;
import com.yw.store.widget.TitleBar;

import java.util.HashMap;
import java.util.Map;

/**
 * @description: 自助服务Activity
 */
public class APPSelfServiceActivity extends BaseFragmentActivity {
	private static final String TAG = "APPSelfServiceActivity";
    private TitleBar mTitleBar;

    QuesEditFragment mSelectFragment;
    QuesEditSubmitFragment mSubmitFragment;
    private FragmentTransaction fragmentTransaction;
    private Map<String, String> mQuestionMap = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YWLogger.i(TAG, "onCreate");
        // The title feature must be requested before setContentView, as Android requires; init
        // then places the first fragment, and initView binds the title bar after it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.extra_ques_activity);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        init();
        initView();
    }

    private void init() {
        FragmentManager fmg = getSupportFragmentManager();
        fragmentTransaction = fmg.beginTransaction();
        if (mSelectFragment == null) {
            mSelectFragment = new QuesEditFragment();
        }
        // help_container comes from the layout set in onCreate, so setContentView has to run
        // before this transaction.
        fragmentTransaction.replace(R.id.help_container, mSelectFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        YWLogger.i(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    private void initView() {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle(R.string.service_selfhelp);
        mTitleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title bar's left button closes the activity through SwitchActivity.
                SwitchActivity.finishActivity(APPSelfServiceActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        YWLogger.i(TAG, "onResume");
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
    	YWLogger.i(TAG, "onDestroy");
    	super.onDestroy();
    }

    public Map<String, String> getQuesContentMap() {
        return mQuestionMap;
    }

    public void changeFrangment(Map<String, String> map) {
        // The map is stored by reference, not copied, so later changes the caller makes show
        // through getQuesContentMap.
        mQuestionMap = map;
        // The submit fragment is created once and the same instance is reused on later calls.
        if (mSubmitFragment == null) {
            mSubmitFragment = new QuesEditSubmitFragment();
        }
        FragmentManager fmg = getSupportFragmentManager();
        fragmentTransaction = fmg.beginTransaction();
        fragmentTransaction.replace(R.id.help_container, mSubmitFragment);
        fragmentTransaction.addToBackStack("SelfServiceSubmitFragment");// 添加回退栈
        fragmentTransaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

	@Override
	protected void onPause() {
		YWLogger.i(TAG, "onPause");
		super.onPause();
	}
}
