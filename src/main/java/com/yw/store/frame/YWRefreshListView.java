/*
 * A ListView that adds a pull-down header for refreshing and a footer that loads the next page
 * when the list is scrolled to its end. Touch moves while the first row is visible drive the
 * header through DONE, PULL_To_REFRESH, RELEASE_To_REFRESH and REFRESHING by changing its top
 * padding; releasing past the threshold calls the listener's onRefresh. An idle scroll near the
 * end switches the footer to REFRESHING and posts a delayed message that calls onLoadMore. Callers
 * report results through refreshComplete and loadNextComplete, which reset header and footer. The
 * same byte constants serve as header state (mUpState), footer state (mDownState) and Handler
 * message codes.
 */
package com.yw.store.frame;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.yw.store.R;
import com.yw.store.base.YWLogger;
import com.yw.store.utils.StringUtils;

public class YWRefreshListView extends ListView implements AbsListView.OnScrollListener, YWIListView {
	private static final String TAG = "YWRefreshListView";
	/**
	 * Static, so every instance shares these arrow rotations: the first flips the arrow up on
	 * reaching release, the second turns it back when the drag shrinks again.
	 */
	private static final RotateAnimation mAnimDownToUp = new RotateAnimation(0f, -180f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
	private static final RotateAnimation mAnimReverse = new RotateAnimation(-180f, 0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
	/** 下拉刷新状态值 */
	private static final byte REFRESHING = 0;
	private static final byte PRE_LOADING = 1;
	private static final byte DONE = 2;
	private static final byte LOADING_NEXT_ERROR = 3;
	private static final byte LOADING_END = 4;
	private static final byte RELEASE_To_REFRESH = 5;
	private static final byte PULL_To_REFRESH = 6;
	/**
	 * Finger travel is divided by this before it becomes header padding; with a 60 px header, a
	 * 180 px drag gives 180 / 3 = 60, which reaches the release threshold.
	 */
	private static final int RATIO = 3;
	static {
		// fillAfter keeps the arrow at its final angle after the 346 ms rotation ends instead of
		// snapping back.
		mAnimDownToUp.setInterpolator(new LinearInterpolator());
		mAnimDownToUp.setDuration(346);
		mAnimDownToUp.setFillAfter(true);
		mAnimReverse.setInterpolator(new LinearInterpolator());
		mAnimReverse.setDuration(346);
		mAnimReverse.setFillAfter(true);
	}
	// 移动位置量
	private int startY;
	// 是否已开始移动
	private boolean isRecored;
	// 头部控件高度
	private int mHeadHeight;
	/**
	 * Measured once in init; LOADING_END uses its negative as bottom padding to collapse the
	 * footer.
	 */
	private int mFootViewHeight;
	// 当前状态：是否为回滚动画
	private boolean mIsBack;
	// 下拉刷新的Header和小箭头和加载条
	private View mHeadView;
	private View mHeadLoadImage;
	private ImageView mIVArrow;
	private TextView mTVLastUpdateTime;
	private TextView mTVUpTips;
	// 底部列表的动态条
	private LinearLayout mFootView;
	private View mFootLoadImage;
	private TextView mFootLoadText;
	private View mFootReLoadButton;
	// 第一次加载的loading的图片控件
	private View mFirstLoadImage;
	// 加载转动图片
	private Animation mLoadAnimation;
	/**
	 * Kept by onScroll; the pull gesture only runs while this is 0, and layoutChildren reselects
	 * it after a failed layout.
	 */
	private int mFirstItemIndex;
	// 最后项索引
	private int mLastItemIndex;
	/**
	 * Header state; starts as DONE and is only changed through changeHeaderViewByState.
	 */
	private byte mUpState;
	/**
	 * Footer state; init sets it to -1, which matches no constant, so the first
	 * switchLoadMoreState call always acts, and load-more stays off until resetFootView moves it
	 * to DONE.
	 */
	private byte mDownState;
	/**
	 * Besides the caller's setting, header animations clear this while they run and set it back to
	 * true when they end.
	 */
	private boolean mUpRefreshable;
	private boolean mDownRefreshable;
	private YWRefreshListAdapter mAdapter;
	private OnRefreshListener mRefreshListener;
	private OnScrollListener mOnScrollListener;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESHING:
				if (mUpState == REFRESHING) {
					refreshEnd();
				} else {
					// refreshComplete can arrive while the 342 ms REFRESHING animation is still
					// running, because mUpState is only set when it ends; re-posting every 5 ms
					// waits for that.
					mHandler.sendEmptyMessageDelayed(REFRESHING, 5L);
				}
				break;
			case PRE_LOADING:
				switchLoadMoreState(PRE_LOADING, false);
				mRefreshListener.onPreLoadMore(YWRefreshListView.this);
				break;
			case DONE:
				mRefreshListener.onLoadMore(YWRefreshListView.this);
				break;
			}
		}
	};

	public YWRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public YWRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setCacheColorHint(context.getResources().getColor(android.R.color.transparent));
		LayoutInflater inflater = LayoutInflater.from(context);
		// 加载需要显示的动画
		mLoadAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate);
		// 添加上拉加载
		mFootView = (LinearLayout) inflater.inflate(R.layout.ystore_listview_up_refresh_foot, null);
		// The footer is measured before it is attached so its height is known without a layout
		// pass.
		measureView(mFootView);
		mFootViewHeight = mFootView.getMeasuredHeight();
		// 底部都是为单布局条
		mFootLoadText = (TextView) mFootView.findViewById(R.id.ystore_iso_bottom_textview);
		mFootLoadImage = mFootView.findViewById(R.id.ystore_iso_bottom_loadingimage);
		mFootReLoadButton = mFootView.findViewById(R.id.ystore_iso_bottom_error);
		// The reload button only acts while the header is idle, and it puts the footer back into
		// its spinning state before asking the listener to retry.
		mFootReLoadButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mUpState == DONE && mRefreshListener != null) {
					switchLoadMoreState(REFRESHING, false);
					mRefreshListener.onReLoadMore(YWRefreshListView.this);
				}
			}
		});
		addFooterView(mFootView, null, false);
		mHeadView = inflater.inflate(R.layout.ystore_listview_up_refresh_head, null);
		mIVArrow = (ImageView) mHeadView.findViewById(R.id.head_arrowImageView);
		mIVArrow.setMinimumWidth(70);
		mIVArrow.setMinimumHeight(50);
		mHeadLoadImage = mHeadView.findViewById(R.id.head_progressBar);
		mTVUpTips = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		mTVLastUpdateTime = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);
		measureView(mHeadView);
		mHeadHeight = mHeadView.getMeasuredHeight();
		// A top padding of minus the full height hides the header above the list until a drag
		// pulls it down.
		mHeadView.setPadding(0, mHeadHeight * -1, 0, 0);
		addHeaderView(mHeadView, null, false);
		// 为了监听滚动到底部事件，必须设置滚动监听接口
		super.setOnScrollListener(this);
		mUpState = DONE;
		mDownState = -1;
	}

	@Override
	protected void layoutChildren() {
		try {
			super.layoutChildren();
		} catch (Exception e) {
			YWLogger.w(TAG, "layoutChildren", e);
			setSelection(mFirstItemIndex);
		}
	}

	@Override
	public void setEmptyView(View emptyView) {
		super.setEmptyView(emptyView);
		// The empty view must contain pp_loading_image; the first-load methods further down also
		// assume its child 0 is the normal content and child 1 the loading indicator.
		mFirstLoadImage = emptyView.findViewById(R.id.pp_loading_image);
		mFirstLoadImage.startAnimation(mLoadAnimation);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// While the header is not DONE the height spec grows by 400; a MeasureSpec keeps its mode
		// in the high bits, so adding 400 raises the size part by 400 px with the same mode.
		super.onMeasure(widthMeasureSpec, mUpState != DONE ? heightMeasureSpec + 400 : heightMeasureSpec);
	}

	public boolean isUpRefreshable() {
		return mUpRefreshable;
	}

	@Override
	public void setUpRefreshable(boolean upRefreshable) {
		mUpRefreshable = upRefreshable;
		if (!upRefreshable) {
			setBackgroundColor(getResources().getColor(android.R.color.white));
		}
	}

	/**
	 * Set to true by setAdapter and cleared by setDownRefreshable(false), which also hides the
	 * footer.
	 */
	public boolean isDownRefreshable() {
		return mDownRefreshable;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	@Override
	public void setDownRefreshable(boolean downRefreshable) {
		mDownRefreshable = downRefreshable;
		if (!downRefreshable) {
			mFootView.setVisibility(View.GONE);
			setBackgroundColor(getResources().getColor(android.R.color.white));
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// mLastItemIndex is one past the last visible position, and positions include the header
		// and footer rows.
		mFirstItemIndex = firstVisibleItem;
		mLastItemIndex = firstVisibleItem + visibleItemCount;
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
		// When scrolling settles with the header away from the top while not idle, the header is
		// collapsed at once, without animation.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mFirstItemIndex != 0 && mUpState != DONE) {
			YWLogger.i(TAG, "mdownstate:" + mUpState + ", selection:" + getSelectedItemId());
			changeHeaderViewByState(DONE, false);
			// 这里必须重新布局，否则页面不会回到上面
			requestLayout();
		}
		// Example: with 20 adapter items the list has 22 positions; when the footer (position 21)
		// is visible, mLastItemIndex is 22 and 22 - 2 >= 20 starts the load.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mDownRefreshable && mUpState == DONE
				&& (mDownState == DONE || mDownState == PRE_LOADING) && mLastItemIndex - 2 >= mAdapter.getCount()
				&& mAdapter.canLoadNextPage() && mRefreshListener != null) {
			switchLoadMoreState(REFRESHING, true);
			// Both branches post DONE, which calls onLoadMore; only the delay differs, 100 ms when
			// the adapter reports preloading, else 10 ms.
			if (mAdapter.isPreLoadNext()) {
				mHandler.sendEmptyMessageDelayed(DONE, 100L);
			} else {
				mHandler.sendEmptyMessageDelayed(DONE, 10L);
			}
		}
	}

	/**
	 * Repeating the current state is a no-op, so the spin animation is not restarted.
	 */
	private void switchLoadMoreState(byte nextState, boolean hasAnimation) {
		if (mDownState == nextState)
			return;
		mDownState = nextState;
		switch (mDownState) {
		case REFRESHING:
			startDownRefresh(true);
			break;
		case PRE_LOADING:
			startDownRefresh(false);
			break;
		case DONE:
			mFootLoadImage.clearAnimation();
			break;
		case LOADING_END:
			mFootLoadImage.clearAnimation();
			// Negative bottom padding plus GONE removes the footer's space entirely;
			// startDownRefresh undoes the padding.
			mFootView.setPadding(0, 0, 0, -mFootViewHeight);
			mFootView.setVisibility(View.GONE);
			break;
		case LOADING_NEXT_ERROR:
			mFootView.setVisibility(View.VISIBLE);
			mFootLoadImage.setVisibility(View.GONE);
			mFootLoadText.setVisibility(View.GONE);
			mFootReLoadButton.setVisibility(View.VISIBLE);
			mFootLoadImage.clearAnimation();
			break;
		}
	}

	private void startDownRefresh(boolean startAnimation) {
		mFootView.setPadding(0, 0, 0, 0);
		mFootView.setVisibility(View.VISIBLE);
		mFootLoadImage.setVisibility(View.VISIBLE);
		mFootLoadText.setVisibility(View.VISIBLE);
		mFootReLoadButton.setVisibility(View.GONE);
		if (startAnimation) {
			mFootLoadImage.startAnimation(mLoadAnimation);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mUpState == REFRESHING) {
			// 正在刷新时消费掉触摸事件
			return true;
		}
		if (mFirstItemIndex > 0 || mUpRefreshable == false) {
			// 如果首行不是0行,说明已经不是第一行了,不需要下拉刷新
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mFirstItemIndex == 0 && !isRecored) {
				isRecored = true;
				// startY is the origin for all distances in this gesture; MOVE records it too if
				// DOWN arrived before the first row was visible.
				startY = (int) event.getY();
				Log.v(TAG, "在down时候记录当前位置‘");
			}
			break;
		case MotionEvent.ACTION_UP:
			// A release short of the threshold collapses the header; a release past it starts the
			// refresh animation and calls onRefresh at once, before that animation ends.
			if (mUpState != REFRESHING) {
				if (mUpState == PULL_To_REFRESH) {
					changeHeaderViewByState(DONE, true);
					Log.v(TAG, "由下拉刷新状态，到done状态");
				}
				if (mUpState == RELEASE_To_REFRESH) {
					changeHeaderViewByState(REFRESHING, true);
					onRefresh();
					Log.v(TAG, "由松开刷新状态，到done状态");
				}
			}
			isRecored = false;
			mIsBack = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			if (!isRecored && mFirstItemIndex == 0) {
				Log.v(TAG, "在move时候记录下位置");
				isRecored = true;
				startY = tempY;
			}
			if (mUpState != REFRESHING && isRecored) {
				// 保证在设置padding的过程中，当前的位置一直是在head，否则如果当列表超出屏幕的话，当在上推的时候，列表会同时进行滚动
				// 可以松手去刷新了
				if (mUpState == RELEASE_To_REFRESH) {
					// Pinning the list to position 0 stops it from scrolling while the padding
					// changes under the finger.
					setSelection(0);
					// 往上推了，推到了屏幕足够掩盖head的程度，但是还没有推到全部掩盖的地步
					if (((tempY - startY) / RATIO < mHeadHeight) && (tempY - startY) > 0) {
						changeHeaderViewByState(PULL_To_REFRESH, false);
						Log.v(TAG, "由松开刷新状态转变到下拉刷新状态");
					}
					// 一下子推到顶了
					else if (tempY - startY <= 0) {
						changeHeaderViewByState(DONE, false);
						Log.v(TAG, "由松开刷新状态转变到done状态");
					}
				}
				// 还没有到达显示松开刷新的时候,DOWN_平移状态有可能松开刷新状态转变来的
				// 下拉到可以进入RELEASE_TO_REFRESH的状态
				if (mUpState == PULL_To_REFRESH) {
					setSelection(0);
					// 下拉到了可以松开的时候
					if ((tempY - startY) / RATIO >= mHeadHeight) {
						// Marks that the arrow was flipped up, so the next PULL_To_REFRESH plays
						// the reverse rotation.
						mIsBack = true;
						changeHeaderViewByState(RELEASE_To_REFRESH, false);
						Log.v(TAG, "由done或者下拉刷新状态转变到松开刷新");
					}
					// 上推到顶了
					else if (tempY - startY <= 0) {
						changeHeaderViewByState(DONE, false);
						Log.v(TAG, "由DOne或者下拉刷新状态转变到done状态");
					}
				}
				// done状态下
				if (mUpState == DONE && tempY - startY > 0) {
					changeHeaderViewByState(PULL_To_REFRESH, false);
				}
				// 更新headView的size
				if (mUpState == PULL_To_REFRESH) {
					// Example with a 60 px header: a 90 px drag gives -60 + 90 / 3 = -30, so half
					// the header shows.
					mHeadView.setPadding(0, -1 * mHeadHeight + (tempY - startY) / 3, 0, 0);
				}
				// 更新headView的paddingTop
				if (mUpState == RELEASE_To_REFRESH) {
					// Past the threshold the padding grows beyond 0, pushing the header below the
					// top; 240 px gives 240 / 3 - 60 = 20.
					mHeadView.setPadding(0, (tempY - startY) / RATIO - mHeadHeight, 0, 0);
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 有提示作用，当切换状态的时候
	 * @param hasAnim 是否有动画
	 */
	private void changeHeaderViewByState(byte newState, boolean hasAnim) {
		// Animated REFRESHING and DONE change mUpState only when the animation ends, so a repeated
		// call during the animation is not caught here.
		if (mUpState == newState) {
			return;
		}
		switch (newState) {
		case REFRESHING:
			if (hasAnim) {
				mUpRefreshable = false;
				// Shifts the whole list up by the header's current top padding so it eases toward
				// padding 0, the full header, which backToRefresh then sets for real.
				TranslateAnimation animation = new TranslateAnimation(0f, 0f, 0f, -mHeadView.getPaddingTop());
				animation.setDuration(342L);
				animation.setFillAfter(true);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						clearAnimation();
						backToRefresh();
						mUpRefreshable = true;
						mUpState = newState;
					}
				});
				startAnimation(animation);
			} else {
				backToRefresh();
				mUpState = newState;
			}
			Log.v(TAG, "当前状态,正在刷新...");
			break;
		case DONE:
			if (hasAnim) {
				mUpRefreshable = false;
				// Shifts the list up by the visible part of the header, mHeadHeight plus its top
				// padding; from a full header (padding 0) at 60 px that is 60 px.
				TranslateAnimation animation = new TranslateAnimation(0f, 0f, 0f, -mHeadHeight - mHeadView.getPaddingTop());
				animation.setDuration(342L);
				animation.setFillAfter(true);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mUpState = newState;
						clearAnimation();
						setHeaderToDone();
						refreshToDone();
						mUpRefreshable = true;
					}
				});
				startAnimation(animation);
			} else {
				mUpState = newState;
				refreshToDone();
				setHeaderToDone();
			}
			break;
		case RELEASE_To_REFRESH:
			mUpState = newState;
			mIVArrow.setVisibility(View.VISIBLE);
			mHeadLoadImage.setVisibility(View.GONE);
			mTVUpTips.setVisibility(View.VISIBLE);
			mTVLastUpdateTime.setVisibility(View.VISIBLE);
			mIVArrow.clearAnimation();
			mIVArrow.startAnimation(mAnimDownToUp);
			mTVUpTips.setText("松开刷新");
			Log.v(TAG, "当前状态，松开刷新");
			break;
		case PULL_To_REFRESH:
			mUpState = newState;
			mHeadLoadImage.setVisibility(View.GONE);
			mTVUpTips.setVisibility(View.VISIBLE);
			mTVLastUpdateTime.setVisibility(View.VISIBLE);
			mIVArrow.clearAnimation();
			mIVArrow.setVisibility(View.VISIBLE);
			// 是由RELEASE_To_REFRESH状态转变来的
			if (mIsBack) {
				mIsBack = false;
				mIVArrow.clearAnimation();
				mIVArrow.startAnimation(mAnimReverse);
			}
			mTVUpTips.setText("下拉刷新");
			Log.v(TAG, "当前状态，下拉刷新");
			break;
		}
	}

	@Override
	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		mRefreshListener = refreshListener;
	}

	@Override
	public void firstLoadingStart() {
		resetFootView();
		// Assumes setEmptyView was called: child 0 is hidden and child 1, the loader, is shown and
		// spun.
		final ViewGroup emptyView = (ViewGroup) getEmptyView();
		emptyView.getChildAt(0).setVisibility(View.GONE);
		emptyView.getChildAt(1).setVisibility(View.VISIBLE);
		mFirstLoadImage.startAnimation(mLoadAnimation);
	}

	@Override
	public void firstLoadingComplete(boolean isError) {
		if (isError) {
			mFirstLoadImage.clearAnimation();
			ViewGroup emptyView = (ViewGroup) getEmptyView();
			emptyView.getChildAt(0).setVisibility(View.VISIBLE);
			emptyView.getChildAt(1).setVisibility(View.GONE);
		} else {
			mFirstLoadImage.clearAnimation();
			ViewGroup emptyView = (ViewGroup) getEmptyView();
			emptyView.getChildAt(0).setVisibility(View.VISIBLE);
			emptyView.getChildAt(1).setVisibility(View.GONE);
			resetFootView();
			preLoadNextPageIfNeed();
			if (!mAdapter.canLoadNextPage()) {
				YWLogger.e(TAG, "preLoadNextPageIfNeed");
				ViewGroup.LayoutParams layoutParams = getLayoutParams();
				layoutParams.height = LayoutParams.WRAP_CONTENT;
				setLayoutParams(layoutParams);
			}
		}
	}

	@Override
	public void reStartLoadingAnimIfNeed() {
		// Restarts the spin only while the loading child is visible.
		if (((ViewGroup) getEmptyView()).getChildAt(1).getVisibility() == View.VISIBLE) {
			YWLogger.i(TAG, "reStartLoadingAnimIfNeed true");
			mFirstLoadImage.startAnimation(mLoadAnimation);
		}
	}

	@Override
	public void refreshLoading() {
		final ViewGroup emptyView = (ViewGroup) getEmptyView();
		emptyView.getChildAt(0).setVisibility(View.GONE);
		emptyView.getChildAt(1).setVisibility(View.VISIBLE);
		mFirstLoadImage.startAnimation(mLoadAnimation);
	}

	@Override
	public void reStartLoadingMoreAnimIfNeed() {
		// Restarts the footer spin only while both the footer and its image are visible.
		if (mFootView.getVisibility() == View.VISIBLE && mFootLoadImage.getVisibility() == View.VISIBLE) {
			YWLogger.i(TAG, "reStartLoadingMoreAnimIfNeed true");
			mFootLoadImage.clearAnimation();
			mFootLoadImage.startAnimation(mLoadAnimation);
		}
	}

	@Override
	public void refreshComplete(boolean isError) {
		if (isError) {
			changeHeaderViewByState(DONE, true);
		} else if (mUpState != REFRESHING) {
			mHandler.sendEmptyMessageDelayed(REFRESHING, 5L);
		} else {
			refreshEnd();
		}
	}

	private void refreshEnd() {
		mTVLastUpdateTime.setText("最近更新:" + StringUtils.getCurrnetDate());
		changeHeaderViewByState(DONE, true);
		resetFootView();
	}

	@Override
	public void loadNextComplete(boolean isError) {
		if (isError) {
			switchLoadMoreState(LOADING_NEXT_ERROR, false);
		} else {
			switchLoadMoreState(mAdapter != null && mAdapter.canLoadNextPage() ? DONE : LOADING_END, false);
			preLoadNextPageIfNeed();
		}
	}

	private void onRefresh() {
		if (mRefreshListener != null) {
			mRefreshListener.onRefresh(this);
		}
	}

	private void preLoadNextPageIfNeed() {
		// The adapter decides from the last visible position whether to preload; this only runs
		// while the footer is idle.
		if (mDownRefreshable && mDownState == DONE && mAdapter.startPreLoadNextPage(mLastItemIndex) && mRefreshListener != null) {
			mHandler.sendEmptyMessageDelayed(PRE_LOADING, 10L);
		}
	}

	private void resetFootView() {
		// The 100 ms delay lets the adapter's data settle before canLoadNextPage picks DONE or
		// LOADING_END.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				switchLoadMoreState(mAdapter != null && mAdapter.canLoadNextPage() ? DONE : LOADING_END, false);
			}
		}, 100L);
	}

	@Override
	public YWRefreshListAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * 设置适配器，并以adapter的pageNum的一半作为初始的最后项索引
	 */
	@Override
	public void setAdapter(YWRefreshListAdapter adapter) {
		// Enables both directions, so earlier setUpRefreshable or setDownRefreshable calls with
		// false are undone here.
		mTVLastUpdateTime.setText("最近更新:" + StringUtils.getCurrnetDate());
		mAdapter = adapter;
		mUpRefreshable = true;
		mDownRefreshable = true;
		// 初始的最后项索引
		mLastItemIndex = mAdapter.getPageNum() / 2;
		super.setAdapter(adapter);
		resetFootView();
	}

	private void backToRefresh() {
		// Padding 0 shows the whole header with the spinner in place of the arrow.
		mHeadView.setPadding(0, 0, 0, 0);
		mHeadLoadImage.setVisibility(View.VISIBLE);
		mHeadLoadImage.startAnimation(mLoadAnimation);
		mIVArrow.clearAnimation();
		mIVArrow.setVisibility(View.GONE);
		mTVUpTips.setText("正在刷新...");
		mTVLastUpdateTime.setVisibility(View.VISIBLE);
	}

	private void refreshToDone() {
		mHeadLoadImage.clearAnimation();
		mIVArrow.clearAnimation();
		Log.v(TAG, "当前状态，done");
	}

	private void setHeaderToDone() {
		// Hides the header again with padding equal to minus its height.
		mHeadView.setPadding(0, -mHeadHeight, 0, 0);
		mHeadLoadImage.setVisibility(View.GONE);
		mTVLastUpdateTime.setVisibility(View.VISIBLE);
		mTVUpTips.setText("下拉刷新");
	}

	/**
	 * Measures a view before it has a parent: the width comes from its layout params against a
	 * zero-size spec, and the height is exact when positive, otherwise unspecified so wrap_content
	 * gets its natural height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Snaps the header back to hidden and resets the footer without changing mUpState.
	 */
	public void refreshCurrentState() {
		refreshToDone();
		setHeaderToDone();
		resetFootView();
	}

	/**
	 * Scans only the rows currently laid out; a row matches when its first child's tag is a String
	 * of digits equal to id.
	 */
	public View getView(Long id) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
			if (view != null) {
				Object obj = ((ViewGroup) view).getChildAt(0).getTag();
				if (obj != null) {
					String s = (String) obj;
					if (TextUtils.isDigitsOnly(s) && id == Long.parseLong(s)) {
						return view;
					}
				}
			}
		}
		return null;
	}
}
