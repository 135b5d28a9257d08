/*
 * Hosts a search bar above a child container and swaps a home fragment or a result fragment into
 * that container. When the activity is created it sets up the views and requests hot keywords over
 * HTTP, then rotates those words into the edit box hint every DELAY_TIME milliseconds. Tapping the
 * edit box fades in a panel of search history, which a background thread reads from the database
 * and posts to the main thread. Typing sends associate-word lookups through mHandler after a 200
 * ms pause, and task ids drop stale replies. A search hides the panel, stores the keyword and then
 * shows a SearchItemFragment; the hot-word list, its index and the hint format are static, so all
 * instances share them.
 */
package com.yw.store.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yw.store.R;
import com.yw.store.base.YWLogger;
import com.yw.store.bean.YWSearchHistory;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.db.YWSearchHisDBHelper;
import com.yw.store.service.http.YWHttpManager;
import com.yw.store.ui.YWEditText;
import com.yw.store.utils.BaseFun;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

public class SearchParentFragment extends Fragment implements OnClickListener{

	private static final String TAG ="SearchParentFragment";
   
	/**
	 * Shared by every instance: setHotWords clears and refills it, and the static getters read it.
	 */
	private static ArrayList<String> mHotWords = new ArrayList<String>();
	/**
	 * Stays -1 until the first rotation tick or a getCurrentHotword call moves it to 0;
	 * onSearchClick2 treats -1 as having no hot word ready yet.
	 */
	private static int mCurrentWordItem = -1;
	/**
	 * Loaded in init; getCurrentHint substitutes the current hot word for "$$" in it.
	 */
	public static String mSearchTextFormat = null;
	/**
	 * Rotation interval in milliseconds, 5 * 1000 = 5000.
	 */
	public static long DELAY_TIME = 5*1000;
	private FragmentTransaction fragmentTransaction;
	private ImageView mSearch;
	
	public static SearchParentFragment getInstance(){
		SearchParentFragment fragment = new SearchParentFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.ystore_search_parent_layout, null);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		YWLogger.i("SearchParentFragment", "onActivityCreated");
		// Keeps the soft keyboard closed when the fragment first shows.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The list must exist before processLoding hands mInfo to the HTTP manager. init also runs
		// before processLoding, so the edit box and hint format exist by the time hot words
		// arrive.
		mInfo.dataList = new ArrayList<Map<String, Object>>();
		initHomeFragment();
		init();
		processLoding();
	}

	@Override
	public void onDestroy() {
		// Stops the hint rotation so the runnable no longer posts itself or touches mSearchEdit
		// after destroy.
		mHotWordsHandler.removeCallbacks(mHotWordsRunnable);
		super.onDestroy();
	}
	
	/**
	 * Reuses the same SearchHomeFragment once it exists and puts it back in the container.
	 */
	private void initHomeFragment() {
		FragmentManager fragmentManager = getChildFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		if(mHomeFragment == null){
			mHomeFragment = SearchHomeFragment.getInstance();
		}
		fragmentTransaction.replace(R.id.search_container, mHomeFragment);
		fragmentTransaction.commit();
	}
	
	private SearchHomeFragment mHomeFragment = null;
	private SearchItemFragment mSearchItemFragment = null;
	/**
	 * Builds a new SearchItemFragment for every search, which replaces whatever is in the
	 * container.
	 */
	private void initSearchItemFragment(String key) {
		FragmentManager fragmentManager = getChildFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		mSearchItemFragment  = SearchItemFragment.getInstance(key);;
		
		fragmentTransaction.replace(R.id.search_container, mSearchItemFragment);
		fragmentTransaction.commit();
	}
    protected YWSearchHisDBHelper mDbHelper ;
	protected TextView mClearBtn;
	protected View mSearchTool;
	protected View mRecommendLoadView;

	private YWEditText mSearchEdit;
	protected LinearLayout mSearchHisCancel;
	protected ViewGroup mResView;
	/**
	 * Becomes true only when the history panel's fade-in finishes. It becomes false after a
	 * fade-out or a keyboard hide, and while it is false showSearchTool may run.
	 */
	protected boolean mStateKeyBoard = false;
	protected ViewGroup mSearchAssociate;

	/**
	 * One-time flag: the panels are sized on the first show only.
	 */
	protected boolean mNoSetHeight = true;
	/** no change search state */
	private boolean mNoChange;
	
	/** input manager for key board */
	protected InputMethodManager mIMM;
	/** add search history data thread */
	protected Thread mThreadAddData;
	protected Future<?> mSearchTask;
	/** task to get search associate data */
	protected Future<?> mTaskSearchAssociate;
	/** current task id */
	protected int mCurTaskId;
	/** need't get associate data */
	protected boolean mNeedntGetSearchAssociateInfo = false;
	
	/**
	 * Needs getView(), so it can only run after onCreateView has returned.
	 */
	private void init() {
		mDbHelper = new YWSearchHisDBHelper(getActivity().getApplicationContext());
		
		mSearchEdit = (YWEditText) getView().findViewById(R.id.search_title_edit);
		mSearch = (ImageView) getView().findViewById(R.id.search_title_search);
		mSearch.setOnClickListener(this);
		mSearchTool = getView().findViewById(R.id.pp_search_tool);
		mSearchAssociate = (ViewGroup) mSearchTool
				.findViewById(R.id.pp_search_associate_list);

		mIMM = (InputMethodManager) this.getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		mSearchEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A release that is not on the edit box's delete button opens the panel. Returning
				// false lets the edit box still handle the touch for focus and cursor.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!mSearchEdit.isDelButton((int) event.getX())) {
						showSearchTool();
					}
				}
				return false;
			}

		});

		mSearchEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter on key release closes the panel and searches once the fade-out ends; the
				// event is not consumed.
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP) {
					hideSearchTool(true);
				}
				return false;
			}
		});

		// 设置键盘隐藏事件接口
		mSearchEdit
				.setOnKeyBoardHideListener(new YWEditText.PPKeyBoardChangedListener() {

					@Override
					public void onKeyBoardHide() {
						YWLogger.i("Search", "onKeyBoardHideListener");
						// Only a fully shown panel is closed when the keyboard hides, and no
						// search runs.
						if (mStateKeyBoard) {
							hideSearchTool(false);
							mStateKeyBoard = false;
						}
					}

					@Override
					public void onCloseSearchHelp() {
						hideSearchAssociateList(mSearchAssociate);
					}
				});

		mSearchEdit.setEditTextDrawable(false);
		mSearchEdit.addTextChangedListener(mTextWatcher);
		YWViewInfo inf = new YWViewInfo();
		inf.keytype = 1;
		mSearchHisCancel = (LinearLayout) getView().findViewById(
				R.id.pp_search_his_list);
		mSearchTextFormat = getResources().getString(
				R.string.search_bar_default_format);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_title_search:
			// With text, the normal search path runs; an empty box searches the current hot word
			// instead.
			if(!TextUtils.isEmpty(mSearchEdit.getText())) onSearchClick(v);
			else onSearchClick2(v);
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing while the panel is marked shown. mStateKeyBoard turns true only at the end of
	 * the fade-in.
	 */
	private void showSearchTool() {
		if (!mStateKeyBoard) {
			if (mNoSetHeight) {
				mNoSetHeight = false;

				// size the history and associate lists to the space below the search bar
				DisplayMetrics dm = getResources().getDisplayMetrics();
				int loc[] = new int[2];
				((View) mSearchEdit.getParent()).getLocationOnScreen(loc);

				View parent = (View) mSearchHisCancel.getParent();
				LayoutParams lp = parent.getLayoutParams();
				// The history list fills the screen height minus 383 dp minus the bar's top. For
				// example, a 1920 px screen at density 3 with the bar at y = 75 gives 1920 - 1149
				// - 75 = 696 px.
				lp.height = (int) (dm.heightPixels - 383 * dm.density - loc[1]);
				parent.setLayoutParams(lp);

				parent = (View) mSearchAssociate.getParent();
				LayoutParams layoutParams = parent.getLayoutParams();
				// The associate list is 40 dp taller than the history list, so 696 + 120 = 816 px
				// in the example above.
				layoutParams.height = (int) (lp.height + 40 * dm.density);
				parent.setLayoutParams(layoutParams);
			}
			// Re-arms onSearchClick, which sets mNoChange to block repeat searches.
			mNoChange = false;
			mSearchTool.setVisibility(View.VISIBLE);

			mSearchEdit.setEditTextDrawable(true);
			addHisData();
			AlphaAnimation anim = new AlphaAnimation(0, 1);
			anim.setDuration(900);
			// fillAfter holds the final alpha until clearAnimation runs in onAnimationEnd.
			anim.setFillAfter(true);
			anim.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mSearchTool.clearAnimation();
					mStateKeyBoard = true;
					YWLogger.e("tt", "history onAnimationEnd");
				}
			});
			mSearchTool.startAnimation(anim);
		}
	}

	/**
	 * hide search tool and do search
	 * 
	 * @param search
	 * @return true success , false has already
	 */
	private boolean hideSearchTool(final boolean search) {
		if (mSearchTool.getVisibility() != View.GONE) {
			mSearchTool.setVisibility(View.GONE);
			mSearchEdit.setEditTextDrawable(false);

			mIMM.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏键盘

			AlphaAnimation anim = new AlphaAnimation(1, 0);
			anim.setDuration(900);
			anim.setFillAfter(true);
			anim.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mSearchTool.clearAnimation();
					mStateKeyBoard = false;

					if (search) {
						processSearch();
					}
				}
			});
			mSearchTool.startAnimation(anim);
			return true;
		}
		return false;
	}

	/**
	 * process search
	 */
	@SuppressWarnings("unchecked")
	public void processSearch() {
		// An empty box falls back to the current hot word. For example, with words ["a","b"] and
		// index 3, 3 % 2 = 1 gives "b". An empty word list yields "" and the search stops.
		String key = mSearchEdit.getText().toString();
		if (key.length() == 0) {
			key = getCurrentHotword();
			if (key.length() == 0){
				return;
			} 
		}
		initSearchItemFragment(key);
		final YWViewInfo vi = new YWViewInfo();
		vi.dataList = new ArrayList<Map<String, Object>>();
		vi.keytype = 1;
		String type = "soft-game";
		// Each search is stored in history under the type "soft-game", the same as in
		// onSearchClick2.
		mDbHelper.insert(type, key);
		vi.tag = 4;
		vi.pageno = 0;
		vi.Loaded = false;

		vi.dataList.clear();
		vi.key = key;

	}

	/**
	 * Associate requests (what 59) and their results (what 60) both pass through this handler.
	 */
	public Handler getHandler() {
		return mHandler;
	}

	public void addHisData() {
		// A non-null thread acts as a busy flag, so overlapping calls do not build the list twice.
		if (mThreadAddData == null) {
			if (mClearBtn == null) {
				// The list's first child in the layout is the clear button. It is kept once,
				// before removeAllViews, and added back last.
				mClearBtn = (TextView) mSearchHisCancel.getChildAt(0);
			}
			mSearchHisCancel.removeAllViews();
			final LayoutInflater hisInflater = getActivity().getLayoutInflater();
			// Each history row is 60 dp high.
			final int hisHeight = BaseFun
					.convertDip2Px(getActivity().getApplicationContext(), 60);

			mThreadAddData = new Thread() {

				@Override
				public void run() {

					// The database query and inflation run off the main thread. Each addView is
					// posted to mHandler, so rows attach on the UI thread in query order.
					final List<YWSearchHistory> list = mDbHelper.queryForList();
					final TextView clearbtn = mClearBtn;

					final LayoutInflater inflater = hisInflater;
					final LinearLayout parentLayout = mSearchHisCancel;

					final int height = hisHeight;

					for (int i = 0; i < list.size(); i++) {
						YWLogger.d(TAG, "history:" + list.get(i));
						final View view = inflater.inflate(
								R.layout.ystore_search_his_list_item, null);
						// The delete button's tag is the row index, which matches the child
						// position because rows are added from 0 with the clear button after them.
						view.findViewById(R.id.yw_search_his_del_btn)
								.setTag(i);
						view.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								onHisWordClick(v);
							}
						});
						view.findViewById(R.id.yw_search_his_del_btn)
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										onHisWordDelete(v);
									}
								});

						String text = list.get(i).keyword;
						String type = list.get(i).type;
					
						if("bizhi".equals(type) || "ring".equals(type)){
						}
						((TextView) view.findViewById(R.id.yw_search_his_text)).setText(" "+text);
						// The row tag keeps the history type so a delete can match the database
						// entry by type and keyword.
						view.setTag(list.get(i).type);
						final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, height);
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								parentLayout.addView(view, params);
							}
						});
					}

					mHandler.post(new Runnable() {

						@Override
						public void run() {

							parentLayout.addView(clearbtn);
							// When there is no history, the clear button shows the "none" hint
							// instead; onClearSearchHisClick compares against that text to ignore
							// clicks.
							if (list.size() > 0)
								clearbtn.setText(R.string.pp_text_search_history_clear_btn);
							else
								clearbtn.setText(R.string.pp_text_search_history_none_hint);

							clearbtn.setVisibility(View.VISIBLE);
						}
					});

					// The flag is cleared 500 ms later, after the row posts that were queued
					// before it on the same looper.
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
	 * hide search associate list
	 * 
	 */
	public static void hideSearchAssociateList(View list) {
		// Acts on the list's parent: a visible parent fades out over 220 ms and is then set to
		// GONE.
		final View parent = (View) list.getParent();
		if (parent.getVisibility() == View.VISIBLE) {
			parent.clearAnimation();
			AlphaAnimation anim = new AlphaAnimation(1, 0);
			anim.setFillAfter(true);
			anim.setDuration(220);
			anim.setAnimationListener(new AnimationListener() {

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
			parent.startAnimation(anim);
		}
	}

	/**
	 * show search associate list
	 * 
	 */
	public static void showSearchAssociateList(ViewGroup list) {
		final View parent = (View) list.getParent();
		// The parent is scrolled to the top and made VISIBLE before the fade-in starts, so the
		// animation is drawn.
		if (parent.getVisibility() == View.GONE) {
			parent.scrollTo(0, 0);
			parent.clearAnimation();
			AlphaAnimation anim = new AlphaAnimation(0, 1);
			anim.setFillAfter(true);
			anim.setDuration(220);
			anim.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					parent.setVisibility(View.VISIBLE); 
					parent.clearAnimation();
				}
			});
			parent.setVisibility(View.VISIBLE);
			parent.startAnimation(anim);
		}
	}

	/**
	 * call this function when press search button
	 * 
	 * @param v
	 *            view that click by user
	 */
	public void onSearchClick(View v) {
		// mNoChange blocks repeat clicks until the panel is shown again. If the panel is already
		// hidden, hideSearchTool returns false and the search runs at once.
		if (!mNoChange) {
			mNoChange = true;
			if (!hideSearchTool(true)) {
				processSearch();
			}
		}
	}

	/**
	 * call this function when press clear search history button
	 * 
	 * @param view
	 *            view that click by user
	 */
	public void onClearSearchHisClick(View view) {
		
		Resources res = getResources();
		// Clicks are ignored while the button shows the "none" hint; otherwise all rows and the
		// button are removed, the panel closes without searching and all history is deleted.
		if (!res.getString(R.string.pp_text_search_history_none_hint).equals(
				((TextView) view).getText())) {
			mIMM.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏键盘
	
			mSearchHisCancel.removeAllViews();
	
			hideSearchTool(false);
			mDbHelper.delete();
		}
	}

	/**
	 * call this function when click a search history word
	 * 
	 * @param view
	 *            view that click by user
	 */
	public void onHisWordClick(View view) {
		// Set before setText because setText fires afterTextChanged synchronously; this skips one
		// associate lookup for the chosen word.
		mNeedntGetSearchAssociateInfo = true;

		// The leading space added in addHisData is dropped.
		String str = ((TextView) view.findViewById(R.id.yw_search_his_text)).getText()
				.toString().substring(1);
		mSearchEdit.setText(str);

		hideSearchTool(true);
	}

	/**
	 * call this function when delete a search history word
	 * 
	 * @param view
	 *            view that click by user
	 */
	public void onHisWordDelete(View view) {
		// The tag holds the row index. For example, with rows 0, 1, 2 and the clear button (4
		// children), deleting index 1 leaves 3 children and re-tags the old row 2 as 1.
		int index = (Integer) view.getTag();
		View v = mSearchHisCancel.getChildAt(index);
		String str = ((TextView) v.findViewById(R.id.yw_search_his_text)).getText().toString().substring(1);
		String type = (String) v.getTag();
		mSearchHisCancel.removeViewAt(index);

		// One remaining child means only the clear button is left.
		if (mSearchHisCancel.getChildCount() == 1) {
			mClearBtn.setText(R.string.pp_text_search_history_none_hint);
		}

		// Rows follow the deleted one only when the count exceeds index + 1; the loop stops before
		// the clear button.
		if (mSearchHisCancel.getChildCount() > index + 1) {
			for(int i = index; i < mSearchHisCancel.getChildCount() - 1; i++){
				mSearchHisCancel.getChildAt(i).findViewById(R.id.yw_search_his_del_btn).setTag(i);
			}
		}
		mDbHelper.deleteIfExists(type, str);
	
	}

	/**
	 * handler for search associate requests and results
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 59:
				YWLogger.i(TAG, "receiver msg GET_SEARCH_ASSOCIATE_INFO," + "curTaskId:"
						+ mCurTaskId);
				// new task
				mCurTaskId++;
				// stop last task
				if (mTaskSearchAssociate != null)
					mTaskSearchAssociate.cancel(true);
				// get data
				mTaskSearchAssociate = YWHttpManager.getInstance()
						.getSearchAssociateDataFromHttp(mHandler, mCurTaskId,
								(String) msg.obj, msg.arg1);
				break;

			case 60:
				YWLogger.i(TAG, "receiver msg SEARCH_ASSOCIATE_INFO_COMPLETE," + "taskId:"
						+ msg.arg2 + ",curTaskId:" + mCurTaskId);
				// arg2 carries the id of the request that produced this reply.
				if (msg.arg2 >= mCurTaskId) {
					final ViewGroup parent = mSearchAssociate;
					@SuppressWarnings("unchecked")
					final List<String> title = (List<String>) msg.obj;
					int count = title.size();

					final int size = parent.getChildCount();
					int i = 0;
					// Only existing children are filled, up to the smaller of the title count and
					// the child count, and the rest are hidden. For example, 3 titles and 8 rows
					// show rows 0-2 and hide rows 3-7.
					for (i = 0; i < count && i < size; i++) {
						View v = parent.getChildAt(i);
						v.setVisibility(View.VISIBLE);
						TextView tv = (TextView) v.findViewById(R.id.yw_search_his_text);

						tv.setText(title.get(i));
					}

					if (size > count) {
						for (i = size - 1; i >= count; i--)
							parent.getChildAt(i).setVisibility(View.GONE);
					}

					// show search associate list
					showSearchAssociateList(parent);

				}

				break;

			default:
				break;
			}
		}

	};
	
	/**
	 * Each edit hides the associate list, drops the pending request and the running task, and, for
	 * non-blank trimmed text, queues a new request 200 ms later. Fast typing therefore leaves only
	 * the last request.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			YWViewInfo inf = new YWViewInfo();
			hideSearchAssociateList(mSearchAssociate);

			if (mNeedntGetSearchAssociateInfo) {
				mNeedntGetSearchAssociateInfo = false;
			} else {
				if (inf.keytype != 3) {
					mHandler.removeMessages(59);
					if (mTaskSearchAssociate != null)
						mTaskSearchAssociate.cancel(true);
					String test = s.toString().trim();
					// The id is raised even for blank text, so a late reply for earlier text is
					// dropped.
					mCurTaskId++;
					if (test.length() != 0) {
						Message msg = Message.obtain();
						msg.what = 59;
						msg.obj = test;
						msg.arg1 = inf.keytype == 1 ? 1 : 0;
						mHandler.sendMessageDelayed(msg,
								200);
					}
				}
			}
		}
	};
		
		/**
		 * Request object for the hot-keyword call: dataList is set in onActivityCreated, and tag
		 * and key are set in processLoding.
		 */
		private YWViewInfo mInfo = new YWViewInfo();

		private void setHotWords(String[] hotWords) {
			// Empty entries are skipped. The static list is cleared before the words are added.
			mHotWords.clear();
			for (int i = 0; i < hotWords .length; i++) {
				if (!TextUtils.isEmpty(hotWords [i]))
					mHotWords.add(hotWords [i]);
			}
			// Rotation restarts from a full interval and is scheduled only when at least one word
			// remains.
			mHotWordsHandler.removeCallbacks(mHotWordsRunnable);
			if (mHotWords.size() > 0)
				mHotWordsHandler.postDelayed(mHotWordsRunnable, DELAY_TIME);
		}

		protected String getNextHotword() {
			// Moves one step and wraps with modulo. For example, with 2 words, index 4 gives word
			// 0.
			mCurrentWordItem++;
			if (mCurrentWordItem < 0)
				mCurrentWordItem = 0;
			return mHotWords.get(mCurrentWordItem % mHotWords.size());
		}

		public static String getCurrentHint() {

			String hotword = getCurrentHotword();
			if (!TextUtils.isEmpty(hotword)) {
				// Returns the format with "$$" replaced by the current word, or null when there is
				// no word.
				return mSearchTextFormat.replace("$$",
						hotword);
			} else {
				return null;
			}

		}

		public static String getCurrentHotword() {

			if (mHotWords == null)
				return null;
			String hotword = null;
			if (mCurrentWordItem < 0)
				mCurrentWordItem = 0;
			int count = mHotWords.size();
			// An empty list gives "" rather than null, which processSearch checks by length.
			if (count == 0)
				return "";
			int index = mCurrentWordItem % count;
			hotword = mHotWords.get(index);
			return hotword;
		}

		public void onSearchClick2(View view) {
			// Searches the current hot word directly once rotation has started. It stores history
			// like processSearch but does not touch the panel.
			if(mCurrentWordItem != -1){
					String key = SearchParentFragment.getCurrentHotword();
					if (TextUtils.isEmpty(key))
						return;
					initSearchItemFragment(key);
					final YWViewInfo vi = new YWViewInfo();
					vi.dataList = new ArrayList<Map<String, Object>>();
					vi.keytype = 1;
					String type = "soft-game";
					mDbHelper.insert(type, key);
					vi.tag = 4;
					vi.pageno = 0;
					vi.Loaded = false;
					vi.dataList.clear();
					vi.key = key;
			}
		}

		/**
		 * Bound to the main looper so the runnable's setHint runs on the UI thread.
		 */
		private Handler mHotWordsHandler = new Handler(
				Looper.getMainLooper());
		private Runnable mHotWordsRunnable = new Runnable() {

			@Override
			public void run() {
				getNextHotword();
				String hintString = getCurrentHint();
				mSearchEdit.setHint(hintString);
				// Posts itself again every DELAY_TIME until setHotWords or onDestroy removes it.
				mHotWordsHandler.postDelayed(this, DELAY_TIME);
			}
		};

		/**
		 * Message 4 carries the YWViewInfo result of the hot-keyword request started in
		 * processLoding.
		 */
		private Handler mKeyHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 4: {
					completeLoading(msg.obj);
				}
					break;

				default:
					break;
				}
			}

		};
		@SuppressWarnings("unchecked")
		private List<Map<String, Object>> mTopKeyList;
		private void processLoding() {
			mInfo.tag = 4;
			mInfo.key = "page_head";

			YWHttpManager.getInstance().getHotKeysFromHttp(mInfo, mKeyHandler);
		}

		protected void completeLoading(Object result) {
			YWViewInfo vi = (YWViewInfo) result;
			mTopKeyList = vi.dataList;
			// A null or empty result keeps the current hot words. An entry with no "title" becomes
			// null, and setHotWords skips it.
			if (mTopKeyList != null && mTopKeyList.size() > 0) {
				String[] titles = new String[mTopKeyList.size()];
				for (int i = 0; i < mTopKeyList.size(); i++) {
					titles[i] = mTopKeyList.get(i).get("title") == null ? null : String.valueOf(mTopKeyList.get(i).get("title"));
				}
				setHotWords(titles);
			}
		}
		
}
