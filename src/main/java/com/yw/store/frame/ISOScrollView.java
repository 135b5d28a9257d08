/*
 * A ScrollView that adds a pull-down refresh header above its content and a load-more footer below
 * it. fixViewPapaer lets drags that are mostly horizontal pass through untouched. At the top,
 * vertical drags move the header through DONE, PULL_To_REFRESH, RELEASE_To_REFRESH and
 * LOADING_DATA by changing its top padding. Releasing past the threshold animates into loading and
 * calls ISOListListener.onRefresh, and the caller ends it with onRefreshComplete. Scrolling near
 * the bottom calls onLoadingNext, and the caller answers with onLoadingNextComplete or
 * onErrorLoadingNextComplete. setLayoutInflater must run before any scrolling, because
 * onScrollChanged and reset read the footer it creates.
 */
package com.yw.store.frame;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.yw.store.R;
import com.yw.store.utils.StringUtils;

public class ISOScrollView extends ScrollView {

	/**
	 * isBottom is passed as true whenever the new offset is smaller than the previous one;
	 * onScrollStop fires once the offset stays unchanged across a 50 ms poll.
	 */
	public interface OnScrollChangedListener{
		public void onScrollChanged(int scrollY, boolean isBottom);
		public void onScrollStop(Object obj, int s);
		public void onScrollViewLoadingSate(boolean isLoading);
	}
	
	/**
	 * Of these callbacks, onRefresh is called after the loading animation ends, and onLoadingNext
	 * is called from addFoot and from the retry message.
	 */
	public interface ISOListListener {
		public void handlerRefresh(final Object obj);
		public void handlerLoadingNext(final Object obj);
		
		public void onRefresh(final Object obj);
		public void onLoadingNext(final Object obj);
	}

	/**
	 * Message code for the stop-check poll; arg1 carries the scroll offset seen when it was
	 * posted.
	 */
	private static final int MSG_CHECK_SCROLLVIEW_IS_STOP = 1;
	
	/**
	 * Drag distance is divided by this, so a 320 px finger drag moves the header 100 px.
	 */
	private static final double RATIO = 3.2;

	private LinearLayout mMainLayout;
	private ViewGroup mHeadLayout;
	private TextView mStateView;
	private ImageView mArrowView;
	private ImageView mProgressBar;
	private LayoutInflater mInflater;
	// 刷新事件的监听器
	private ISOListListener mISOListener;
	private TextView mLastInfoView;

	private View mFootView;

	/**
	 * Set by every non-DONE branch of doTopInActionMove so that the move is consumed; it is
	 * cleared in the same call.
	 */
	private boolean mHeadCanReturn = false;
	/**
	 * Blocks repeat footer loads while one is in flight; cleared 10 ms after
	 * onLoadingNextComplete, by reset, or on error.
	 */
	private boolean mBottomLoading = false;
	/**
	 * Gate for footer loading; set false by setIsBottomLoad(false) and by a failed load until a
	 * retry runs.
	 */
	private boolean mBottomCanLoad = true;

	private OnScrollChangedListener mScrollChangedListener;
	
	/**
	 * Measured header height; the header is hidden by a top padding of minus this value.
	 */
	private int mHeadContentHeight;
	private int mLastScrollY;
	/**
	 * Touch y recorded on every intercepted event when no animation runs; all drag distances are
	 * measured from it.
	 */
	private int mRecordY = 0;

	private Animation mLoadingAnimation;
	private Animation mArrowViewAnimationTo;
	private Animation mArrowViewAnimationBack;

	private boolean mRefreshing;
	/**
	 * While true, onInterceptTouchEvent returns false, so drags cannot restart the header during
	 * its animations.
	 */
	private boolean mAnimationing = false;

	private static final byte PULL_To_REFRESH = 1;
	private static final byte RELEASE_To_REFRESH = 0;
	private static final byte LOADING_DATA = 2;
	
	private static final byte DONE = 3;
	private byte mHeadState = DONE;
	/**
	 * Set on entering RELEASE_To_REFRESH so that a later drop back to PULL_To_REFRESH plays the
	 * arrow's back rotation.
	 */
	private boolean mBack = false;
	
	/**
	 * Pull-down refresh stays off until setIsTopUpdate(true).
	 */
	private boolean mIsTopUpdate = false;
	/**
	 * Set when an intercepted event is a horizontal drag; topProcess clears it and skips that one
	 * event.
	 */
	private boolean mIsXMove = false;
	private float mXLast;
	private float mYLast;

	/**
	 * Absolute movement summed on each axis since ACTION_DOWN.
	 */
	private float mXDistance;
	private float mYDistance;
	
	/**
	 * Keeps at most one stop-check poll chain pending at a time.
	 */
	private boolean mHasMessage;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHECK_SCROLLVIEW_IS_STOP:
				// The offset from 50 ms earlier is compared with the current one; for example 120
				// then 120 reports a stop at 120, while 120 then 180 posts a new check carrying
				// 180.
				int oldY = msg.arg1;
				int curY = getScrollY();
				if (oldY == curY) {
					onScrollStop(curY);
					postInvalidate();
					mHasMessage = false;
				} else {
					Message msg2 = Message.obtain(mHandler, 1);
					msg2.arg1 = curY;
					mHandler.sendMessageDelayed(msg2, 50);
				}
				break;
			// Posted by onReLoadingNext one second after a retry; it needs mISOListener to be set,
			// and it opens the gate for bottom loading again.
			case 16:
				mBottomLoading = true;
				mISOListener.onLoadingNext(ISOScrollView.this);
				mBottomCanLoad = true;
				break;
			}
		};
	};

	protected void onScrollStop(int s) {
		if(mScrollChangedListener !=null) {
			mScrollChangedListener.onScrollStop(this, s);
		}
	}

	/**
	 * The rotation animation loaded here is shared by the header progress image and the footer
	 * loading image.
	 */
	public ISOScrollView(Context context) {
		super(context);
		mLoadingAnimation = AnimationUtils.loadAnimation(context,
				R.anim.rotate);
	}

	public ISOScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLoadingAnimation = AnimationUtils.loadAnimation(context,
				R.anim.rotate);
	}

	/**
	 * Restores the footer and clears its spinner, hides the header, sets DONE and scrolls to the
	 * top; both init and setLayoutInflater must have run first.
	 */
	public void reset() {
		mBottomCanLoad = true;
		mBottomLoading = false;
		View bar = mFootView.findViewById(R.id.ystore_iso_bottom_loadingimage);
		bar.clearAnimation();
		mFootView.setVisibility(View.VISIBLE); //visible

		mMainLayout.clearAnimation();
		mHeadLayout.setPadding(0, -1 * mHeadContentHeight, 0, 0);
		setHeadLayoutState(DONE);
		scrollTo(0, 0);
	}
	
	/**
	 * Children are never asked to take focus, yet the request reports that focus was taken.
	 */
	@Override
	protected boolean onRequestFocusInDescendants(int direction,
			Rect previouslyFocusedRect) {
		return true;
	}
	
	/**
	 * If the child layout id is not found, the header fields stay null and pull-down cannot be
	 * used. The header is measured before layout so that its height is known, then hidden behind a
	 * negative padding of that height.
	 */
	public void init() {
		mMainLayout=(LinearLayout) findViewById(R.id.ystore_iso_scrollview_child);
		if (mMainLayout != null) {
			mHeadLayout = (ViewGroup) findViewById(R.id.pp_iso_head02); 
			mArrowView = (ImageView) mHeadLayout.findViewById(R.id.ystore_iso_scroll_head_arrow_view);
			mStateView = (TextView)mHeadLayout.findViewById(R.id.ystore_iso_scroll_head_state_view);
			mLastInfoView=(TextView) mHeadLayout.findViewById(R.id.ystore_iso_scroll_head_last_info_view);
			mProgressBar=(ImageView) mHeadLayout.findViewById(R.id.ystore_iso_scroll_head_progressBar);
			mProgressBar.startAnimation(mLoadingAnimation);
			mLastInfoView.setText("最后更新时间:"+StringUtils.getCurrnetDate());
			measureView(mHeadLayout);
			mHeadContentHeight = mHeadLayout.getMeasuredHeight();
			mHeadLayout.setPadding(0, -1 * mHeadContentHeight, 0, 0);
			initAnimation();
		}
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		init();
	}
	/**
	 * The arrow turns 180 degrees about its centre, and fillAfter keeps it turned until the
	 * reverse animation or clearAnimation.
	 */
	private void initAnimation(){
		mArrowViewAnimationTo = new RotateAnimation(0, -180,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mArrowViewAnimationTo.setDuration(346);
		mArrowViewAnimationTo.setFillAfter(true);
		mArrowViewAnimationBack = new RotateAnimation(-180, 0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
		mArrowViewAnimationBack.setDuration(346);
		mArrowViewAnimationBack.setFillAfter(true);
	}
		
	/**
	 * A horizontal drag is never intercepted and marks mIsXMove, so the touch stays with the child
	 * views.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!mAnimationing) {
			mRecordY = (int) event.getY();
			if(fixViewPapaer(event)) {
				mIsXMove = true;
				return false;
			}
			else {
				return super.onInterceptTouchEvent(event);
			}
		}else {
			return false;
		}
	}
	/**
	 * When the header does not take the event, the first touch while the header is DONE starts the
	 * stop-check poll.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(fixViewPapaer(event)) {
			return false;
		}
		
		boolean topResult = topProcess(event);
		if (!topResult) {
			if(!mHasMessage && mHeadState == DONE) {
				mHasMessage = true;
				int curY = getScrollY();
				Message msg2 = Message.obtain(mHandler, 1);
				msg2.arg1 = curY;
				mHandler.sendMessageDelayed(msg2, 50);
			}		
			return super.onTouchEvent(event);
		}
		return true;
	}
	private boolean topProcess(MotionEvent event) {
		if (!mIsTopUpdate)  return false;			//下拉无效
		if(mIsXMove) {
			mIsXMove = false;
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			return doTopInActionUp(event);	
		case MotionEvent.ACTION_MOVE:
            return doTopInActionMove(event);
		default:
			return false;
		}
	}
	
	/**
	 * Only acts at scroll offset 0: PULL_To_REFRESH springs back and RELEASE_To_REFRESH starts
	 * loading. It returns true only in LOADING_DATA, so in the other states the ScrollView still
	 * sees the up event.
	 */
	private boolean doTopInActionUp(MotionEvent event) {		
		if (!isTop()) return false;
		int nowY = (int)event.getY();
		if (mHeadState == PULL_To_REFRESH) {
			beginAnimationToCancle(nowY);
		} else if (mHeadState == RELEASE_To_REFRESH) {
			beginAnimationToLoading(nowY);
		} else if(mHeadState == LOADING_DATA) {
			return true;
		}
		 
		mBack = false;
		return false;
	}
	
	/**
	 * With a header height of 100 and drag d = nowY - mRecordY: from DONE any d > 0 gives PULL;
	 * from PULL, d >= 320 gives RELEASE; from RELEASE, 100 < d < 320 gives PULL again; in PULL or
	 * RELEASE, d <= 0 gives DONE.
	 */
	private boolean doTopInActionMove(MotionEvent event) {
		if (!isTop()) return false;
		boolean result = false;
		int nowY = (int)event.getY();

		switch (mHeadState) {
			case RELEASE_To_REFRESH:
				mHeadCanReturn = true;
				if (((nowY - mRecordY) / RATIO < mHeadContentHeight)
						&& (nowY - mRecordY) > mHeadContentHeight) {
					setHeadLayoutState(PULL_To_REFRESH);
	
				} 	else if ((nowY - mRecordY) <= 0) {
					setHeadLayoutState(DONE);
				}
				break;
			case PULL_To_REFRESH:
				mHeadCanReturn = true;
				if ((nowY - mRecordY) / RATIO >= mHeadContentHeight ) {
					mBack = true;
					setHeadLayoutState(RELEASE_To_REFRESH);
				} else if ((nowY - mRecordY) <= 0) {
					setHeadLayoutState(DONE);
				}
				break;
			case LOADING_DATA:
				mHeadCanReturn = true;
				break;
			case DONE:
				if ((nowY - mRecordY) > 0) {
					setHeadLayoutState(PULL_To_REFRESH);
				}
				break;
		}

		// The padding follows the drag: in PULL with d=160 the padding is -100+50=-50, and in
		// RELEASE with d=400 it is 125-100=25.
		if (mHeadState == PULL_To_REFRESH) {
			mHeadLayout.setPadding(
					0,
					(int) (-1 * mHeadContentHeight + (nowY - mRecordY) / RATIO),
					0, 0);
		} else if (mHeadState == RELEASE_To_REFRESH) {
			mHeadLayout.setPadding(0,
					(int) ((nowY - mRecordY) / RATIO - mHeadContentHeight),
					0, 0);
		}

		if (mHeadCanReturn) {
			mHeadCanReturn = false;
			result = true;
		}
		return result;
	}
	
	/**
	 * Measures a view that has no parent yet. A positive layout height is applied exactly;
	 * otherwise the height is unspecified, so the view's content decides its measured height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
                0, p.width);
        int lpHeight = p.height;
        int childHeightSpec=0;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
	}
	
	public void setTopRefreshListener(ISOListListener listener) {
		mISOListener = listener;
	}
	public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
		mScrollChangedListener = onScrollChangedListener;
	}

	public void setIsTopUpdate(boolean able) {
		mIsTopUpdate = able;
	}
	/**
	 * Needs the footer from setLayoutInflater; false hides the footer and stops its spinner.
	 */
	public void setIsBottomLoad(boolean able) {
		mBottomCanLoad = able;
		if (!mBottomCanLoad) {
			removeFoot();
		}else {
			mFootView.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * The footer is measured here so that onScrollChanged can use its height before layout. The
	 * error view is tagged with this scroll view, and the footer is appended to the child layout
	 * found by init. The handler argument is not used.
	 */
	public void setLayoutInflater(LayoutInflater inflater, Handler handler) {
		mInflater = inflater;
		mFootView = mInflater.inflate(R.layout.app_iso_scrollview_bottom_view, null);
		measureView(mFootView);		
		View error = mFootView.findViewById(R.id.ystore_iso_bottom_error);
		error.setTag(this);
		mMainLayout.addView(mFootView);
		mFootView.setVisibility(View.VISIBLE);//visible
	}

	/**
	 * With a header height of 100 the content animates to -91; the animation is skipped if the
	 * header is already DONE.
	 */
	public void onRefreshComplete() {
		mRefreshing = false;
		mLastInfoView.setText("最后更新时间:"+StringUtils.getCurrnetDate());
		beginAnimationToComplete(-1 * mHeadContentHeight+9);
	}
	public void onErrorRefresh(){
		onRefreshComplete();
	}

	/**
	 * mRefreshing stops duplicate refresh callbacks until onRefreshComplete clears it.
	 */
	private void onRefresh() {
		if (mISOListener != null) {
			if (!mRefreshing) {
				mRefreshing = true;
				mISOListener.onRefresh(this);
			}
		}
	}
	/**
	 * The footer spinner is restarted, then addFoot scrolls to the bottom and asks the listener
	 * for the next page.
	 */
	private void startLoadingNext() {
		mBottomLoading = true;
		
		if(mScrollChangedListener != null) {
			mScrollChangedListener.onScrollViewLoadingSate(true);
		}
		View view = mFootView.findViewById(R.id.ystore_iso_bottom_loadingimage);
		view.clearAnimation();
		view.startAnimation(mLoadingAnimation);
		if (mISOListener != null) {
			addFoot();			
		}				
	}
	/**
	 * The footer spinner keeps running here; only the loading flag is cleared, after a 10 ms
	 * delay.
	 */
	public void onLoadingNextComplete(){	
		if(mScrollChangedListener != null) {
			mScrollChangedListener.onScrollViewLoadingSate(false);
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mBottomLoading = false;
			}
		}, 10);
	}

	/**
	 * Swaps the spinner and text for the error view and closes the load gate. Clicking the error
	 * view then calls onReLoadingNext.
	 */
	public void onErrorLoadingNextComplete(){
		View error=mFootView.findViewById(R.id.ystore_iso_bottom_error);
		error.setVisibility(View.VISIBLE);
		TextView text=(TextView) mFootView.findViewById(R.id.ystore_iso_bottom_textview);
		text.setVisibility(View.GONE);
		
		View bar = mFootView.findViewById(R.id.ystore_iso_bottom_loadingimage);
		bar.clearAnimation();
		bar.setVisibility(View.GONE);
		
		mBottomLoading = false;
		mBottomCanLoad = false;
		if(mScrollChangedListener != null) {
			mScrollChangedListener.onScrollViewLoadingSate(false);
		}
		
		error.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onReLoadingNext();
			}
		});
		
	}
	/**
	 * Restores the footer views at once, but the load only runs when message 16 arrives one second
	 * later.
	 */
	public void onReLoadingNext(){
		TextView text=(TextView) mFootView.findViewById(R.id.ystore_iso_bottom_textview);
		text.setVisibility(View.VISIBLE);
		
		View bar = mFootView.findViewById(R.id.ystore_iso_bottom_loadingimage);
		bar.setVisibility(View.VISIBLE);
		bar.startAnimation(mLoadingAnimation);
		View error=mFootView.findViewById(R.id.ystore_iso_bottom_error);
		error.setVisibility(View.GONE);

		Message msg = new Message();
		msg.what = 16;
		mHandler.sendMessageDelayed(msg, 1000);
		
	}

	private void setHeadLayoutState(byte state) {
		mHeadState = state;
		switch (mHeadState) {
		case RELEASE_To_REFRESH:
			setHeadLayoutStateIsRTR();
			break;
		case PULL_To_REFRESH:
			setHeadLayoutStateIsPTR();
			break;
		case LOADING_DATA:
			setHeadLayoutStateIsLoading();
			break;
		case DONE:
			setHeadLayoutStateIsDone();

			break;
		}
	}	
	/**
	 * When mBack is set, the header has just come back from RELEASE, so the arrow turns back; it
	 * reports loading true to the scroll listener.
	 */
	private void setHeadLayoutStateIsPTR() {
		mProgressBar.setVisibility(View.GONE);
		mProgressBar.clearAnimation();
		mStateView.setVisibility(View.VISIBLE);
		mLastInfoView.setVisibility(View.VISIBLE);
		mArrowView.clearAnimation();
		mArrowView.setVisibility(View.VISIBLE);

		if (mBack) {
			mBack = false;
			mArrowView.clearAnimation();
			mArrowView.startAnimation(mArrowViewAnimationBack);
			mStateView.setText("取消页面更新...");
		} else {
			mStateView.setText("下拉即可更新...");
		}
		if(mScrollChangedListener != null) {
			mScrollChangedListener.onScrollViewLoadingSate(true);
		}
	}

	private void setHeadLayoutStateIsRTR() {
		mProgressBar.setVisibility(View.GONE);
		mProgressBar.clearAnimation();

		mArrowView.setVisibility(View.VISIBLE);
		mStateView.setVisibility(View.VISIBLE);
		mLastInfoView.setVisibility(View.VISIBLE);

		mArrowView.clearAnimation();
		mArrowView.startAnimation(mArrowViewAnimationTo);

		mStateView.setText("松开立即更新...");

	}

	private void setHeadLayoutStateIsLoading() {
		mArrowView.clearAnimation();
		mArrowView.setVisibility(View.GONE);

		mProgressBar.setVisibility(View.VISIBLE);
		mProgressBar.startAnimation(mLoadingAnimation);
		mStateView.setText("加载中...");
		mLastInfoView.setVisibility(View.VISIBLE);
	}

	/**
	 * Restores the arrow image and reports loading false to the scroll listener.
	 */
	private void setHeadLayoutStateIsDone() {

		mArrowView.clearAnimation();
		mArrowView.setImageResource(R.drawable.header_go_icon);

		mLastInfoView.setVisibility(View.VISIBLE);
		
		if(mScrollChangedListener != null) {
			mScrollChangedListener.onScrollViewLoadingSate(false);
		}
	}

	/**
	 * For header height 100 and drag 400, the padding is 25, so to = -(125-100) = -25. Lifting the
	 * content by 25 matches the padding of 0 set when the animation ends, and onRefresh then runs.
	 */
	private void beginAnimationToLoading(int y) {
		mAnimationing = true;
		setHeadLayoutState(LOADING_DATA);
		int to = (int)((y - mRecordY)/3.2 - mHeadContentHeight)*-1;
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, to);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				mMainLayout.clearAnimation();
				mHeadLayout.setPadding(0, 0, 0, 0);
				onRefresh();
				mAnimationing = false;
			}
		});
		animation.setDuration(342);
		animation.setFillAfter(true);
		mMainLayout.startAnimation(animation);
	}

	/**
	 * At the end the header is hidden again and the state set to DONE; if the state is already
	 * DONE nothing happens.
	 */
	private void beginAnimationToComplete(int to) {
		if (mHeadState != DONE) {
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0, to);
			animation.setFillAfter(true);
			animation.setDuration(342);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {

					mProgressBar.setVisibility(View.GONE);		
					mProgressBar.clearAnimation();
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					mMainLayout.clearAnimation();
					
					mHeadLayout.setPadding(0, -1 * mHeadContentHeight, 0, 0);
					
					setHeadLayoutState(DONE);
					
				}
			});
			mMainLayout.startAnimation(animation);
		}
	}

	/**
	 * A drag of 160 gives to = -160/3.2 = -50, which undoes the padding offset; a positive result
	 * is clamped to 0.
	 */
	private void beginAnimationToCancle(int y) {
		int to =(int)( ((y - mRecordY)*-1)/3.2);
		if(to > 0) to =0;
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, to);
		animation.setFillAfter(true);
		animation.setDuration(500);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mAnimationing = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mMainLayout.clearAnimation();
				mHeadLayout.setPadding(0, -1 * mHeadContentHeight, 0, 0);
				setHeadLayoutState(DONE);
				mAnimationing = false;
			}
		});
		mMainLayout.startAnimation(animation);
	}


	private boolean isTop() {
		return getScrollY() == 0;
	}

	
	private void addFoot() {
		fullScroll(ISOScrollView.FOCUS_DOWN);
		mISOListener.onLoadingNext(this);
	}
	private void removeFoot() {
		View bar = mFootView.findViewById(R.id.ystore_iso_bottom_loadingimage);
		bar.clearAnimation();
		mFootView.setVisibility(View.GONE);
	}
		
	/**
	 * Loading triggers when height + scrollY >= scroll range - footer height; for example, height
	 * 800, range 3000 and footer 100 trigger at scrollY 2100.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		if(mScrollChangedListener != null && mLastScrollY != t)  {
			mScrollChangedListener.onScrollChanged(t, t < mLastScrollY);
		}
		mLastScrollY = t;
		
		if (getHeight() + getScrollY() >= computeVerticalScrollRange()
		        - mFootView.getMeasuredHeight()) {
			if (!mBottomLoading) { // 如果正在加载！就不要继续
				if(mBottomCanLoad) startLoadingNext();
			}
		} else {
			super.onScrollChanged(l, t, oldl, oldt);
		}		
	}
	
	/**
	 * Returns true on a move once the total horizontal travel exceeds the vertical travel; moves
	 * of (5,2) then (4,3) give 9 against 5, so the result is true.
	 */
	private boolean fixViewPapaer(MotionEvent ev) {
		final int action = ev.getAction();
		switch (action)  {   
			case MotionEvent.ACTION_DOWN:  {
				mYDistance = mXDistance = 0f;
				mXLast = ev.getX();
				mYLast = ev.getY();
			}   
			break;   
			case MotionEvent.ACTION_MOVE:  {
				final float curX = ev.getX();
				final float curY = ev.getY();

				mXDistance += Math.abs(curX - mXLast);
				mYDistance += Math.abs(curY - mYLast);
				mXLast = curX;
				mYLast = curY;
				if( mXDistance > mYDistance ) {
					return true;
				}
			}
			break;
		}
		return false;
	}
	
    /**
     * True when any part of the child is visible on screen; false for null.
     */
    public boolean isChildVisible(View child) {
        if (child == null) {
            return false;
        }

        Rect scrollBounds = new Rect();
        this.getHitRect(scrollBounds);

        if (child.getLocalVisibleRect(scrollBounds)) {
            return true;
        }

        return false;
    }
    
	public boolean isAtTop() {
		return getScrollY() <= 0;
	}

	/**
	 * Needs at least one child; the match is exact, so any offset from the final position returns
	 * false.
	 */
	public boolean isAtBottom() {
			View view = this.getChildAt(this.getChildCount() - 1);
			return (view.getBottom()+ this.getPaddingBottom()== (this.getHeight() + this.getScrollY()));
	}
	
}
