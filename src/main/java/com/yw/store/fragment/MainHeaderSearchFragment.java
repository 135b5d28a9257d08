/*
 * Base for a page with a search header that rotates hot search words through the hint and opens
 * the search screen when tapped. onCreate sets up mInfo and calls the subclass's processLoding.
 * Keywords arriving at mKeyHandler as message 121 become the hot-word list. A main-looper runnable
 * then advances the hint every DELAY_TIME milliseconds until onDestroy. The root view is inflated
 * once and reused, and while it is shown the hosting MainTabActivity's own header is hidden.
 */
package com.yw.store.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.yw.store.CategoryContants;
import com.yw.store.MainTabActivity;
import com.yw.store.R;
import com.yw.store.base.YWLogger;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.fragactivity.AppSearchFragmentActivity;
import com.yw.store.utils.SwitchActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class MainHeaderSearchFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "MainHeaderSearchFragment";
    /**
     * Static, so the rotation position is shared by every instance and outlives a fragment. A
     * value of -1 means nothing has been shown yet and is read as 0.
     */
    private static int mCurrentWordItem = -1;
    /**
     * Milliseconds between hint changes; it is public and mutable, so a change reaches every
     * instance at its next repost.
     */
    public static long DELAY_TIME = 5000;
    protected FragmentManager mFragmentManager;
    protected YWViewInfo mInfo = new YWViewInfo();
    protected ImageView mRightBtn;
    protected ImageView mSearch;
    private TextView mShowSearchWords;
    private List<Map<String, Object>> mTopKeyList;
    protected int mSearchSortId = CategoryContants.GAME_FIRST_LEVEL_ID;
    private boolean isFirstCreated = true;
    private View rootView = null;
    private ArrayList<String> mHotWords = new ArrayList<String>();
    private Handler mHotWordsHandler = new Handler(Looper.getMainLooper());
    /**
     * Hint template in which $$ is replaced by the current hot word. A subclass must set it before
     * hot words arrive, because getCurrentHint calls replace on it.
     */
    protected String mSearchTextFormat = null;

    private Runnable mHotWordsRunnable = new Runnable() {

        @Override
        public void run() {
            // Advances the position first, then builds the hint for the new word, then reschedules
            // itself, forming one repeating chain.
            getNextHotword();
            String text = getCurrentHint();
            mShowSearchWords.setHint(text);
            mHotWordsHandler.postDelayed(this, DELAY_TIME);
        }
    };

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * the fragment. What 5 is ignored and unknown codes go to processMessage.
     */
    protected Handler mKeyHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 121:
                    completeLoadingHotWords(msg.obj);
                    break;
                case 5:
                    break;
                default:
                    processMessage(msg);
                    break;
            }
        };
    };

    private void init() {
        mShowSearchWords = (TextView) getView().findViewById(R.id.header_search_title_text);
        mSearch = (ImageView) getView().findViewById(R.id.header_search_title_search);
        mRightBtn = (ImageView) getView().findViewById(R.id.header_search_bar_right);

        mShowSearchWords.setOnClickListener(this);
        mSearch.setOnClickListener(this);
    }

    private void initBaseOnCreate() {
        mInfo.dataList = new ArrayList<Map<String, Object>>();
        initOnCreate();
        processLoding();
    }

    abstract void initHomeFragment();

    abstract void processLoding();

    abstract void initOnCreate();

    /**
     * init finds the views and sets listeners on every call. Hiding the soft keyboard,
     * initHomeFragment and initOnCreated happen only on the first call.
     */
    private void initBaseOnCreated() {
        init();
        if (isFirstCreated) {
            isFirstCreated = false;
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 收起键盘
            initHomeFragment();
            initOnCreated();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBaseOnCreate();
    }

    abstract void initOnCreated();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mFragmentManager = getChildFragmentManager();
        if (getActivity() instanceof MainTabActivity)
            ((MainTabActivity) getActivity()).setHeaderVisible(View.GONE);
        
        // Inflated only once; later calls return the same tree with its state.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.main_header_search_parent_layout, null);
        }
        // A view can have only one parent, so the cached root is detached from its previous
        // container before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (getActivity() instanceof MainTabActivity)
            ((MainTabActivity) getActivity()).setHeaderVisible(View.VISIBLE);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Stops the hint rotation chain so it does not keep running and touching views after
        // destroy.
        mHotWordsHandler.removeCallbacks(mHotWordsRunnable);
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        YWLogger.i(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        initBaseOnCreated();
    }

    public abstract void processMessage(Message msg);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_search_title_text:
                onShowTextViewClick(v);
                break;
            case R.id.header_search_title_search:
                onSearchClick(v);
                break;
            default:
                break;
        }
    }

    /**
     * Searches directly for the word currently shown in the hint; a click on the text view opens
     * the same screen with an empty keyword instead.
     */
    public void onSearchClick(View view) {
        String keyWords = getCurrentHotword();
        Intent intent = new Intent(getActivity(), AppSearchFragmentActivity.class);
        intent.putExtra("sortid", mSearchSortId);
        intent.putExtra("keyword", keyWords);
        SwitchActivity.startSecondLevelActivity(getActivity(), intent);
    }

    public void onShowTextViewClick(View view) {
        Intent intent = new Intent(getActivity(), AppSearchFragmentActivity.class);
        intent.putExtra("sortid", mSearchSortId);
        intent.putExtra("keyword", "");
        SwitchActivity.startSecondLevelActivity(getActivity(), intent);
    }

    /**
     * Null and empty entries are skipped, and words are added to any left from earlier loads.
     * Pending runs are removed before posting so only one rotation chain exists, and with no
     * usable words the rotation stays stopped.
     */
    private void setHotWords(String[] source) {
        int i;
        for (i = 0; i < source.length; i++) {
            if (!TextUtils.isEmpty(source[i])) {
                mHotWords.add(source[i]);
            }
        }

        mHotWordsHandler.removeCallbacks(mHotWordsRunnable);
        if (mHotWords.size() > 0)
            mHotWordsHandler.postDelayed(mHotWordsRunnable, DELAY_TIME);
    }

    /**
     * Called only from the runnable, which is posted only when mHotWords is non-empty, so the
     * modulo never divides by 0. With 3 words and the counter at 4, it becomes 5 and index 5 % 3 =
     * 2. Past Integer.MAX_VALUE the counter wraps negative and is reset to 0.
     */
    protected String getNextHotword() {
        String result = null;
        mCurrentWordItem++;
        if (mCurrentWordItem < 0)
            mCurrentWordItem = 0;
        int index = mCurrentWordItem % mHotWords.size();
        result = mHotWords.get(index);
        return result;
    }

    /**
     * With the format "Search $$" and the word "chess", the hint is "Search chess". An empty word
     * list gives null, which clears the hint.
     */
    public String getCurrentHint() {
        String str = getCurrentHotword();
        if (!TextUtils.isEmpty(str))
            return mSearchTextFormat.replace("$$", str);
        return null;
    }

    /**
     * Returns null only when the list is null and an empty string when it holds no words; a
     * negative counter is first reset to 0.
     */
    public String getCurrentHotword() {
        String result = null;
        if (mHotWords == null) {
            result = null;
        } else {
            if (mCurrentWordItem < 0)
                mCurrentWordItem = 0;
            int size = mHotWords.size();
            if (size == 0) {
                result = "";
            } else {
                int index = mCurrentWordItem % size;
                result = mHotWords.get(index);
            }
        }
        return result;
    }

    protected void completeLoadingHotWords(Object object) {

        YWViewInfo info = (YWViewInfo) object;
        mTopKeyList = new ArrayList<Map<String, Object>>();
        // Copies the loaded rows into a fresh list. An empty result returns before the hot words
        // are touched, so any running rotation goes on unchanged.
        for (int j = 0; j < info.dataList.size(); j++) {
            mTopKeyList.add(info.dataList.get(j));
        }

        if (mTopKeyList == null || mTopKeyList.size() <= 0)
            return;

        String[] words = new String[mTopKeyList.size()];
        Map<String, Object> map;
        for (int j = 0; j < mTopKeyList.size(); j++) {
            map = mTopKeyList.get(j);
            // A missing title is left null, so setHotWords skips it as an empty entry.
            words[j] = map.get("title") == null ? null : String.valueOf(map.get("title"));
        }
        // 关键字获取成功 则
        setHotWords(words);

    }

}
