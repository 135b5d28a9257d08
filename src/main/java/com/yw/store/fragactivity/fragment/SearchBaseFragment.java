/*
 * Abstract base fragment for a search screen. It binds a search box and shows a fading prompt
 * panel that holds search history, read from a database on a worker thread. While the user types,
 * it shows a list of suggestions fetched over HTTP. It also rotates hot words through the box's
 * hint. Lifecycle order matters: onCreate runs the subclass's early setup, and onCreateView
 * returns one cached root view. onActivityCreated binds the views every time but runs the subclass
 * setup only once. Typing posts a delayed request to mHandler, which tags each HTTP request with
 * an increasing id and shows only results whose id is current. mKeyHandler receives the hot-word
 * data that starts the hint rotation.
 */
package com.yw.store.fragactivity.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yw.store.MainTabActivity;
import com.yw.store.R;
import com.yw.store.base.YWLogger;
import com.yw.store.bean.YWSearchHistory;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.db.YWSearchHisDBHelper;
import com.yw.store.service.http.YWHttpManager;
import com.yw.store.ui.YWEditText;
import com.yw.store.ui.YWEditText.PPKeyBoardChangedListener;
import com.yw.store.utils.BaseFun;
import com.yw.store.utils.SwitchActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * <strong>搜索基类</strong>
 */
@SuppressLint("HandlerLeak")
public abstract class SearchBaseFragment extends Fragment implements OnClickListener {
    private static final String TAG = "SearchBaseFragment";
    // 当前热词的序号
    private static int mCurrentWordItem = -1;
    /**
     * Interval in milliseconds between hint changes, also used before the first change; static, so
     * changing it affects every instance.
     */
    public static long DELAY_TIME = 5000;// 切换时间
    /**
     * Null until init() binds the views, which is why the two accessors below check it.
     */
    private YWEditText mSearchEdit;
    protected ImageView mSearch;
    protected ImageView mRightBtn;
    protected Button mCancelBtn;
    protected FragmentManager mFragmentManager;
    protected YWSearchHisDBHelper mDbHelper;
    /**
     * Latest suggestion request; both the text watcher and mHandler cancel it before another one
     * starts.
     */
    protected Future<?> mTaskSearchAssociate;
    // 当前请求搜索联想数据的ID
    protected int mCurTaskId;
    /**
     * Taken from child 0 of the history layout on the first addHisData call, then detached and
     * re-added after the history rows.
     */
    protected TextView mClearBtn;// 清空搜索历史btn
    // 搜索历史记录布局
    protected LinearLayout mSearchHisLayout;
    /**
     * keytype selects the history type ("ring" for 2, "soft-game" otherwise) and the suggestion
     * request flag; 3 turns suggestions off.
     */
    protected YWViewInfo mInfo = new YWViewInfo();
    protected ViewGroup mSearchAssociateLayout;// 搜索联想贴士布局-智能提示布局
    protected View mSearchPromptTool;// 点击搜索展示工具
    protected InputMethodManager mIMM; // 输入法管理器
    /**
     * Set true only when the show fade ends and false when the hide fade ends or the keyboard
     * closes; gates showSearchPromptTool.
     */
    protected boolean isKeyBoardShow = false;// 键盘是否显示
    /**
     * Lets the panel heights be computed on the first show only.
     */
    protected boolean mNoSetHeight = true;// 不重置高度
    /**
     * Set by onSearchClick to block repeat clicks and reset only when the panel is shown again, so
     * later search clicks are ignored until the user taps the box.
     */
    private boolean mNoChange;// 不可以改变 ，点击查询时赋值为True
    // 点击历史词进入 时为true
    protected boolean mNeedntGetSearchAssociateInfo = false;
    /**
     * Non-null while history rows are being loaded; addHisData does nothing until it is cleared.
     */
    protected Thread mThreadAddData;

    /**
     * Search框传入关键字
     *
     * @param key
     */
    public void initSearchText(String key) {
        // Before init() this does nothing; afterwards setText fires mTextWatcher, which may start
        // a suggestion request.
        if (mSearchEdit != null) {
            mSearchEdit.setText(key);
        }
    }

    /**
     * 获取用户搜索关键字
     */
    public String getSearchKey() {
        // Returns an empty string before the views are bound.
        return mSearchEdit == null ? "" : mSearchEdit.getText().toString();
    }

    /**
     * 初始化消息、Header view
     */
    private void initBaseOnCreate() {
        // Created before the subclass hook so that initOnCreate can already add to it.
        mInfo.dataList = new ArrayList<Map<String, Object>>();
        initOnCreate();
        processLoding();
    }

    /**
     * Package-private abstract hooks, so subclasses must live in this package.
     */
    abstract void initOnCreate();

    /**
     * 初始化内容
     */
    private void initBaseOnCreated() {
        // Views are bound again on every activity creation, while the subclass setup runs only on
        // the first.
        init();
        // The flag belongs to the fragment instance, so it stays false when only the view is
        // rebuilt.
        if (isFirstCreated) { // 首次创建
            isFirstCreated = false;
            initHomeFragment();
            initOnCreated();
        }
    }

    abstract void initOnCreated();

    abstract void initHomeFragment();

    abstract void initSearchItemFragment(String key);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBaseOnCreate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Child manager, so that fragments added here are nested inside this fragment.
        mFragmentManager = getChildFragmentManager();
        if (getActivity() instanceof MainTabActivity) { // 在home界面，将Header 的View隐藏
            ((MainTabActivity) getActivity()).setHeaderVisible(View.GONE);
        }
        // The root view is inflated once and reused on later view creations, keeping its state.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ystore_search_parent_layout, null);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A cached view may still be attached to the old container; a view can have only one
        // parent, so it must be detached before it is returned.
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;

    }

    @Override
    public void onDestroyView() {
        if (getActivity() instanceof MainTabActivity) { // 在home界面，重新显示Header 的View
            ((MainTabActivity) getActivity()).setHeaderVisible(View.VISIBLE);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The rotation runnable re-posts itself, so it must be removed or it keeps running after
        // the fragment is gone.
        mHotWordsHandler.removeCallbacks(mHotWordsRunnable);
        super.onDestroy();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        YWLogger.i(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so getView() in init() is already non-null.
        initBaseOnCreated();
    }

    private boolean isFirstCreated = true;
    private View rootView = null;

    // 初始化管理器等
    private void init() {
        // Each call to init() creates a new helper; the history thread and the delete handlers use
        // whichever helper is current.
        mDbHelper = new YWSearchHisDBHelper(getActivity().getApplicationContext());
        mSearchEdit = (YWEditText) getView().findViewById(R.id.search_title_edit);
        mSearch = (ImageView) getView().findViewById(R.id.search_title_search);
        mRightBtn = (ImageView) getView().findViewById(R.id.search_bar_right);
        mCancelBtn = (Button) getView().findViewById(R.id.search_btn_cancel);
        // Only the search icon goes through onClick; the other rows get their own listeners.
        mSearch.setOnClickListener(this);
        mSearchPromptTool = getView().findViewById(R.id.pp_search_tool);
        mSearchAssociateLayout = (ViewGroup) mSearchPromptTool
                .findViewById(R.id.pp_search_associate_list);
        mIMM = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // 输入框的Touch事件， 用于按钮的隐藏、显示
        // 显示或隐藏搜索工具展示较区域(转：点击输入框 即显示搜索关联界面 )
        mSearchEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // Only a finger lift outside the delete-button area (tested by x position) opens
                // the panel; returning false lets the edit text still handle the touch.
                if (ev.getAction() == MotionEvent.ACTION_UP
                        && !mSearchEdit.isDelButton((int) ev.getX())) { // 抬起
                    showSearchPromptTool();
                    mIMM.showSoftInput(v, InputMethodManager.SHOW_FORCED); // 强制显示
                }
                return false;
            }
        });
        mSearchEdit.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on release hides the panel and searches once the fade ends; if the panel
                // is already gone, hideSearchTool returns false and no search runs.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    hideSearchTool(true);
                }
                return false;
            }
        });
        // 键盘收起时的监听
        mSearchEdit.setOnKeyBoardHideListener(new PPKeyBoardChangedListener() {
            @Override
            public void onKeyBoardHide() {
                YWLogger.i("Search", "onKeyBoardHideListener");
                // Ignored when the panel was not open, so closing the keyboard twice hides the
                // panel only once.
                if (isKeyBoardShow) {
                    hideSearchTool(false);
                    isKeyBoardShow = false;
                }
            }

            @Override
            public void onCloseSearchHelp() {
                hideSearchAssociateList(mSearchAssociateLayout);
            }
        });
        // The box drawable is off while the panel is hidden and turned on in showSearchPromptTool.
        mSearchEdit.setEditTextDrawable(false);
        // 添加searchView监听器
        mSearchEdit.removeTextChangedListener(mTextWatcher);
        mSearchEdit.addTextChangedListener(mTextWatcher);
        mSearchHisLayout = (LinearLayout) getView().findViewById(R.id.pp_search_his_list);
    }

    abstract void processLoding();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_title_search:
                // With an empty box the current hot word is searched; otherwise the typed text is.
                if (TextUtils.isEmpty(mSearchEdit.getText())) {
                    onSearchClick2(v);
                } else {
                    onSearchClick(v);
                }
                break;
        }
    }

    public void onSearchClick2(View view) {
        // 点击热词搜索
        if (mCurrentWordItem != -1) {
            String key = getCurrentHotword();
            processSearch(key);
        }
    }

    /**
     * 显示搜索工具
     */
    private void showSearchPromptTool() {
        // During the 900 ms fade the flag is still false, so another tap repeats these steps;
        // addHisData skips the reload while its thread is running.
        if (!isKeyBoardShow) {
            if (mNoSetHeight) { // 获取 历史记录布局的高度
                mNoSetHeight = false;
                DisplayMetrics dm = getResources().getDisplayMetrics();
                int[] location = new int[2];
                // 搜索框距  屏幕的 高度 ，来计算历史记录显示布局的高度
                ((View) mSearchEdit.getParent().getParent()).getLocationOnScreen(location);
                View hisParent = (View) mSearchHisLayout.getParent().getParent();
                LayoutParams lp = hisParent.getLayoutParams();
                // History height = screen height − 323 dp − top of the search bar; e.g. 1920 px,
                // density 3 and top 75 give 1920 − 969 − 75 = 876 px, and the suggestion area
                // below gets 876 + 120 = 996 px.
                lp.height = (int) (dm.heightPixels - 323 * dm.density - location[1]);
                hisParent.setLayoutParams(lp);

                View associateParent = (View) mSearchAssociateLayout.getParent();
                LayoutParams associateLp = associateParent.getLayoutParams();
                associateLp.height = (int) (lp.height + 40 * dm.density);

                associateParent.setLayoutParams(associateLp);
            }
            // Re-enables onSearchClick after an earlier search locked it.
            mNoChange = false;
            mSearchPromptTool.setVisibility(View.VISIBLE);
            mSearchEdit.setEditTextDrawable(true);
            // History is reloaded on every show, so rows deleted elsewhere disappear.
            addHisData();
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(900);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clearing the finished fill-after animation leaves the panel drawn at plain
                    // VISIBLE.
                    mSearchPromptTool.clearAnimation();
                    isKeyBoardShow = true;
                    YWLogger.e("tt", "history onAnimationEnd");
                }
            });
            mSearchPromptTool.startAnimation(alphaAnimation);
        }
    }

    /**
     * 隐藏   搜索提示工具
     *
     * @param search 是否搜索
     * @return
     */
    private boolean hideSearchTool(final boolean search) {
        boolean result = false;
        // Returns true only if the panel was not already GONE; callers use false to search at once
        // instead of after the fade.
        if (mSearchPromptTool.getVisibility() != View.GONE) {
            mSearchPromptTool.setVisibility(View.GONE);
            mSearchEdit.setEditTextDrawable(false);
            // 隐藏输入法
            mIMM.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // 动画效果
            Animation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(900);
            animation.setFillAfter(true);
            animation.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mSearchPromptTool.clearAnimation();
                    isKeyBoardShow = false;
                    // The search runs only after the 900 ms fade ends, not when the panel is
                    // hidden.
                    if (search) {
                        processSearch();
                    }
                }
            });
            mSearchPromptTool.startAnimation(animation);
            result = true;
        }
        return result;
    }

    abstract void processSearch();

    /**
     * 搜索条件变化时 回调接口
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
            // Any edit hides the suggestion list first; it reappears only when fresh results
            // arrive.
            hideSearchAssociateList(mSearchAssociateLayout);
            // One-shot flag set when a history row or suggestion fills the box, so text that was
            // set by the code does not start a request.
            if (mNeedntGetSearchAssociateInfo) {
                mNeedntGetSearchAssociateInfo = false;
                return;
            }
            if (mInfo.keytype == 3) {
                return;
            }
            // Debounce: each edit drops the pending request, so quick typing of "a", "ab", "abc"
            // 100 ms apart sends only "abc", 200 ms after the last key.
            mHandler.removeMessages(GET_SEARCH_ASSOCIATE_INFO);
            if (mTaskSearchAssociate != null) {
                // 取消上一个异步任务
                mTaskSearchAssociate.cancel(true);
            }
            String editable = s.toString().trim();
            // Bumping the id makes results from any request in flight stale; clearing the box also
            // bumps it, so late results for old text are never shown.
            mCurTaskId++;
            if (editable.length() != 0) {
                Message msg = Message.obtain();
                msg.what = GET_SEARCH_ASSOCIATE_INFO;
                msg.obj = editable;
                // arg1 tells the request whether keytype is 1.
                msg.arg1 = mInfo.keytype == 1 ? 1 : 0;
                // 200毫秒之后请求联想数据
                mHandler.sendMessageDelayed(msg, 200);
            }
        }
    };

    /**
     * Completion messages are read with obj as a List<String> and arg2 as the request id that was
     * passed in.
     */
    private static final int GET_SEARCH_ASSOCIATE_INFO = 59;
    private static final int SEARCH_ASSOCIATE_INFO_COMPLETE = 60;

    /**
     * Lets other code post completion messages to this fragment's handler.
     */
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Created without a Looper, so it uses the looper of the thread that builds the fragment; the
     * history thread relies on its posts to touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_SEARCH_ASSOCIATE_INFO:// 请求联想数据
                    YWLogger.i(TAG, "receiver msg GET_SEARCH_ASSOCIATE_INFO,curTaskId:" + mCurTaskId);
                    // Bumped again so that each request carries a unique id, which is the one
                    // compared on completion.
                    mCurTaskId++;
                    if (mTaskSearchAssociate != null) {
                        mTaskSearchAssociate.cancel(true);
                    }
                    // 异步请求联想数据
                    mTaskSearchAssociate = YWHttpManager.getInstance().getSearchAssociateDataFromHttp(mHandler, mCurTaskId, (String) msg.obj, msg.arg1);
                    break;
                case SEARCH_ASSOCIATE_INFO_COMPLETE:
                    YWLogger.i(TAG, "receiver msg SEARCH_ASSOCIATE_INFO_COMPLETE,taskId:" + msg.arg2 + ",curTaskId:" + mCurTaskId);
                    // 只处理最后获取的数据
                    if (msg.arg2 >= mCurTaskId) {
                        ViewGroup vp = mSearchAssociateLayout;
                        @SuppressWarnings("unchecked")
                        List<String> arrs = (List<String>) msg.obj;
                        int keySize = arrs.size();
                        int viewSize = vp.getChildCount();
                        int j;
                        // Only the existing child rows are filled; with 3 words and 8 rows, rows
                        // 0–2 get text and rows 7 down to 3 are hidden, while extra words beyond
                        // the row count are dropped.
                        for (j = 0; j < keySize && j < viewSize; j++) {
                            View view2 = vp.getChildAt(j);
                            view2.setVisibility(View.VISIBLE);
                            ((TextView) view2.findViewById(R.id.yw_search_his_text)).setText(arrs.get(j));
                            // A suggestion row behaves like a history row: it fills the box, skips
                            // a new request, hides the panel and searches.
                            view2.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onHisWordClick(v);
                                }
                            });
                        }
                        if (viewSize > keySize) {
                            for (j = viewSize - 1; j >= keySize; j--) {
                                vp.getChildAt(j).setVisibility(View.GONE);
                            }
                        }
                        // Shown even when no words came back, with every row hidden.
                        showSearchAssociateList(vp);
                    }
                    break;
            }
        }
    };

    /**
     * What 121 is, 5 is ignored, and every other code is handed to the subclass.
     */
    protected Handler mKeyHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    break;
                case 121:
                    // 加载关键字
                    completeLoadingHotWords(msg.obj);
                    break;
                default:
                    processMessage(msg);
                    break;
            }
        }
    };

    public abstract void processMessage(Message msg);

    public void addHisData() {// 添加历史搜索数据
        if (mThreadAddData == null) {
            // Depends on the clear button being the layout's first child before the first load;
            // removeAllViews then detaches it.
            if (mClearBtn == null) {
                mClearBtn = (TextView) mSearchHisLayout.getChildAt(0);
            }
            mClearBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClearSearchHisClick(v);
                }
            });
            // Rows are cleared here on the UI thread, and the new rows are added later through
            // mHandler posts.
            mSearchHisLayout.removeAllViews();
            final LayoutInflater hisInflater = getActivity().getLayoutInflater();
            // Each history row is 60 dp high.
            final int hisHeight = BaseFun.convertDip2Px(getActivity().getApplicationContext(), 60);
            mThreadAddData = new Thread() {
                @Override
                public void run() {
                    // keytype 2 reads "ring" history; every other value reads "soft-game".
                    String typeSearch = "soft-game";

                    if (mInfo.keytype == 1) {
                        typeSearch = "soft-game";
                    } else if (mInfo.keytype == 2) {
                        typeSearch = "ring";
                    } else {// 默认搜索应用
                        typeSearch = "soft-game";
                    }
                    // The database query and the row inflation run on this worker thread; only
                    // adding the rows to the layout is posted to the UI thread.
                    final List<YWSearchHistory> list = mDbHelper
                            .queryForList(typeSearch);
                    LayoutInflater mInflater = hisInflater;
                    int itemHeigh = hisHeight;
                    for (int i = 0; i < list.size(); i++) {
                        YWLogger.d(TAG, "history:" + list.get(i));
                        final View view = mInflater.inflate(R.layout.ystore_search_his_list_item, null);
                        // The delete button's tag is the row index, which matches the child
                        // position because the rows are added in order ahead of the clear button.
                        view.findViewById(R.id.yw_search_his_del_btn).setTag(i);
                        // 点击项 填充
                        view.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onHisWordClick(v);
                            }
                        }); // 点击删除当前Item
                        view.findViewById(R.id.yw_search_his_del_btn).setOnClickListener(
                                new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        onHisWordDelete(view);
                                    }
                                });
                        String keyword = list.get(i).keyword;
                        String type = list.get(i).type;
                        if ("bizhi".equals(type) || "ring".equals(type)) {
                        }
                        TextView keywordtext = (TextView) view.findViewById(R.id.yw_search_his_text);
                        // The leading space is stripped again by substring(1) in onHisWordDelete.
                        keywordtext.setText(" " + keyword);// 添加历史记录项
                        // The row's tag holds the history type, which is needed to delete it from
                        // the database.
                        view.setTag(list.get(i).type);
                        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, itemHeigh);
                        // Posts run in order, so every row is added before the clear-button post
                        // below.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mSearchHisLayout.addView(view, params);
                            }
                        });
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Re-added only when detached, so repeated loads do not add it twice.
                            if (mClearBtn.getParent() == null) {
                                mSearchHisLayout.addView(mClearBtn);
                            }
                            // The button text doubles as state: onClearSearchHisClick does nothing
                            // while it shows the "none" hint.
                            if (list.size() > 0) {
                                mClearBtn.setText(R.string.pp_text_search_history_clear_btn);
                            } else {
                                mClearBtn.setText(R.string.pp_text_search_history_none_hint);
                            }
                            mClearBtn.setVisibility(View.VISIBLE);
                        }
                    });
                    // The 500 ms delay after posting keeps addHisData calls in that window from
                    // starting a second load.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mThreadAddData = null;
                        }
                    }, 500);
                }
            };
            mThreadAddData.start();
        }
    }

    /**
     * 隐藏 搜索联想布局
     *
     * @param associate
     */
    public static void hideSearchAssociateList(View associate) {
        // Works on the parent of the given view; static, so it needs no fragment state.
        final View parent = (View) associate.getParent();
        // The parent becomes GONE only when the 220 ms fade ends, so it reads as VISIBLE until
        // then.
        if (parent.getVisibility() == View.VISIBLE) {
            // Stops any running fade-in before starting the fade-out.
            parent.clearAnimation();
            AlphaAnimation aa = new AlphaAnimation(1, 0);
            aa.setFillAfter(true);
            aa.setDuration(220);
            aa.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    parent.setVisibility(View.GONE);
                    parent.clearAnimation();
                }
            });
            parent.startAnimation(aa);
        }

    }

    /**
     * 显示 搜索联想布局
     *
     * @param parent
     */
    public static void showSearchAssociateList(final ViewGroup parent) {
        final View pview = (View) parent.getParent();
        // Only a GONE list is faded in, and it is scrolled back to the top first.
        if (pview.getVisibility() == View.GONE) {
            pview.scrollTo(0, 0);
            pview.clearAnimation();
            AlphaAnimation aa = new AlphaAnimation(0, 1);
            aa.setFillAfter(true);
            aa.setDuration(220);
            aa.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    pview.setVisibility(View.VISIBLE);
                    pview.clearAnimation();
                }
            });
            // Made visible before the animation starts so that the fade is drawn.
            pview.setVisibility(View.VISIBLE);
            pview.startAnimation(aa);
        }

    }

    public void onSearchClick(View v) {
        if (mNoChange)
            return;
        mNoChange = true;
        // With the panel already hidden the search runs now; otherwise it runs after the fade.
        if (!hideSearchTool(true)) {
            processSearch();
        }
    }

    /**
     * 清空搜索历史
     *
     * @param v
     */
    public void onClearSearchHisClick(View v) {
        // Compares the displayed text with the "none" hint, so clicking while no history exists
        // does nothing.
        if (getResources().getString(R.string.pp_text_search_history_none_hint).equals(((TextView) v).getText())) {
        } else {
            // 隐藏输入法
            mIMM.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // This also removes the clear button; the next addHisData re-adds it because it is
            // detached.
            mSearchHisLayout.removeAllViews();
            hideSearchTool(false);
            // Deletes every history entry through the helper, with no type filter shown here.
            mDbHelper.delete();
        }
    }

    /**
     * 历史搜索点击 事件
     *
     * @param v
     */
    public void onHisWordClick(View v) {
        // Consumed by the next afterTextChanged, which is fired by the setText below.
        mNeedntGetSearchAssociateInfo = true;// 点击历史词进入，表明本次用户并不在输入，而只是点击，不需要进行联想查询
        String keyword = ((TextView) v.findViewById(R.id.yw_search_his_text))
                .getText().toString();
        mSearchEdit.setText(keyword);
        // Hides the panel and searches the clicked word after the fade.
        hideSearchTool(true);
    }

    /**
     * 删除历史数据
     *
     * @param v
     */
    public void onHisWordDelete(View v) {
        // Index set in addHisData and renumbered below after each delete.
        final int index = (Integer) v.getTag();
        View view = mSearchHisLayout.getChildAt(index);
        // substring(1) removes the space that addHisData put in front of the keyword.
        String keyword = ((TextView) view.findViewById(R.id.yw_search_his_text)).getText().toString().substring(1);
        String type = (String) view.getTag();
        mSearchHisLayout.removeViewAt(index);
        // Only the clear button is left, so it switches to the "none" hint that blocks clearing.
        if (mSearchHisLayout.getChildCount() == 1) { // 仅存的它的清空 TextView，就需要变更 "记录"为"无"
            mClearBtn.setText(R.string.pp_text_search_history_none_hint);
        }
        // Example: rows 0–3 plus the clear button; deleting 1 leaves 4 children, 4 > 2, so rows 1
        // and 2 get tags 1 and 2. Deleting row 3 leaves 4 > 4 false, so nothing is renumbered.
        if (mSearchHisLayout.getChildCount() > index + 1) { // 设置被删除的View ，后面的View 的TAG
            for (int i = index; i < mSearchHisLayout.getChildCount() - 1; i++) {
                mSearchHisLayout.getChildAt(i).findViewById(R.id.yw_search_his_del_btn).setTag(i);
            }
        }
        // Removes only the database entry with this type and keyword.
        mDbHelper.deleteIfExists(type, keyword);
    }

    abstract void processSearch(String key);

    /**
     * 热词自动轮换
     */
    private ArrayList<String> mHotWords = new ArrayList<String>();
    /**
     * Bound to the main looper so that the runnable can set the hint.
     */
    private Handler mHotWordsHandler = new Handler(Looper.getMainLooper());

    /**
     * Template that turns a hot word into a hint, with "$$" replaced by the word; it must be
     * non-null once a non-empty hot word exists.
     */
    protected String mSearchTextFormat = null;
    private Runnable mHotWordsRunnable = new Runnable() {
        @Override
        public void run() {
            // Only the index change matters here; the hint is read again through getCurrentHint.
            getNextHotword();
            String currentHint = getCurrentHint();
            mSearchEdit.setHint(currentHint);
            // Re-posts itself, looping until setHotWords or onDestroy removes it.
            mHotWordsHandler.postDelayed(this, DELAY_TIME);
        }
    };

    /**
     * 设置hotword
     *
     * @param hotWords
     */
    private void setHotWords(String[] hotWords) {
        // Appends to the list without clearing it, so repeated loads add to the words already
        // held.
        for (int i = 0; i < hotWords.length; i++) {
            if (!TextUtils.isEmpty(hotWords[i])) {// 过滤空串
                mHotWords.add(hotWords[i]);
            }
        }
        // Removing first keeps a single rotation loop running.
        mHotWordsHandler.removeCallbacks(mHotWordsRunnable);
        // The first hint change comes only after DELAY_TIME; with no words, rotation never starts.
        if (mHotWords.size() > 0)
            mHotWordsHandler.postDelayed(mHotWordsRunnable, DELAY_TIME);
    }

    /**
     * 得到下一个热词
     *
     * @return
     */
    protected String getNextHotword() {
        // The static counter wraps negative after Integer.MAX_VALUE and is then reset to 0; modulo
        // picks the word, e.g. index 4 with 3 words gives word 1.
        mCurrentWordItem++;
        if (mCurrentWordItem < 0)
            mCurrentWordItem = 0;
        int item = mCurrentWordItem % mHotWords.size();
        return mHotWords.get(item);
    }

    /**
     * 获取当前热词的提示文字
     *
     * @return
     */
    public String getCurrentHint() {
        // An empty word gives a null hint, which setHint uses to clear the hint.
        String keyword = getCurrentHotword();
        String hint = null;
        if (!TextUtils.isEmpty(keyword))
            hint = mSearchTextFormat.replace("$$", keyword);
        return hint;
    }

    public String getCurrentHotword() {
        if (mHotWords == null) {
            return null;
        }
        if (mCurrentWordItem < 0) {
            mCurrentWordItem = 0;
        }
        int size = mHotWords.size();
        // With no words, an empty string is returned instead of dividing by zero.
        if (size == 0) {
            return "";
        }
        int item = mCurrentWordItem % size;
        return mHotWords.get(item);
    }

    @SuppressWarnings("unchecked")
    protected void completeLoadingHotWords(Object infoItem) {
        // Copies the rows of the received data; an empty list returns early and leaves the hints
        // unchanged.
        YWViewInfo info = (YWViewInfo) infoItem;
        mTopKeyList = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < info.dataList.size(); i++) {
            mTopKeyList.add(info.dataList.get(i));
        }
        if (mTopKeyList == null || mTopKeyList.size() <= 0) {
            return;
        }
        String[] words = new String[mTopKeyList.size()];
        for (int i = 0; i < mTopKeyList.size(); i++) {
            // Rows without a "title" give null, which setHotWords filters out together with empty
            // strings.
            words[i] = mTopKeyList.get(i).get("title") == null ? null : String.valueOf(mTopKeyList.get(i).get("title"));
        }
        setHotWords(words);
    }

    private List<Map<String, Object>> mTopKeyList;// 热词数据

    protected void cancel() {
        // Closes the host activity through SwitchActivity.finishActivity.
        SwitchActivity.finishActivity(getActivity());
    }
}
