/*
 * Wraps the first AbsListView child between a header ProgressBar and a footer ProgressBar whose
 * heights follow the finger. onInterceptTouchEvent records where the gesture went down and takes
 * over the gesture once a move passes the touch slop while the list is at its top or bottom.
 * onTouchEvent then sets the header or footer to half the drag distance. On release, the bar
 * either snaps to refreshHeight and fires its listener, or collapses. mRefreshing blocks new pulls
 * until the caller calls setRefreshComplete.
 */
package com.lanvinex.gztwoa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * 包着一个列表的下拉刷新 / 上拉加载布局。列表在顶部时下拉、松手时拉开超过刷新高度就回调 onHeaderRefresh；
 * 允许加载更多且列表在底部时上拉同理回调 onFooterRefresh。刷新中显示进度条，直到 setRefreshComplete()。
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	/**
	 * Direction of the current gesture; it is reset on every ACTION_DOWN and after release or
	 * cancel.
	 */
	private static final int PULL_NONE = 0, PULL_DOWN = 1, PULL_UP = 2;

	/**
	 * Minimum drag before a pull is recognised, so taps and small jitters still reach the list.
	 */
	private final int touchSlop;
	/** 拉开到这个高度松手才刷新，刷新中头部/尾部也停在这个高度 */
	private final int refreshHeight;
	private AbsListView mListView;
	private View mHeader, mFooter;
	private OnHeaderRefreshListener mHeaderListener;
	private OnFooterRefreshListener mFooterListener;
	private boolean mEnableLoadMore = true;
	/**
	 * True from a triggered refresh until setRefreshComplete; checkPull starts no new pull while
	 * it is set.
	 */
	private boolean mRefreshing;
	private int mPullMode = PULL_NONE;
	private float mDownY;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60dp converted to pixels; e.g. at density 2.0 this is 120px.
		refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only the first AbsListView child is wrapped. Without one, mListView stays null and
		// checkPull never starts a pull.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AbsListView) {
				mListView = (AbsListView) getChildAt(i);
				// 列表占满头尾之外的空间
				LayoutParams lp = (LayoutParams) mListView.getLayoutParams();
				lp.height = 0;
				lp.weight = 1;
				break;
			}
		}
		mHeader = new ProgressBar(getContext());
		// Index 0 places the header above every existing child, and the footer is added after all
		// of them. Both start at height 0, and setRefreshComplete then hides them.
		addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mFooter = new ProgressBar(getContext());
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		setRefreshComplete();
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mHeaderListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mFooterListener = listener;
	}

	public void setEnablePullLoadMoreDataStatus(boolean enable) {
		mEnableLoadMore = enable;
	}

	/** 显示头部进度条并回调 onHeaderRefresh */
	public void headerRefreshing() {
		// Can also be called from code to start a refresh without a gesture; mRefreshing then
		// blocks pulls until completion.
		mRefreshing = true;
		setHeight(mHeader, refreshHeight);
		if (mHeaderListener != null)
			mHeaderListener.onHeaderRefresh(this);
	}

	private void footerRefreshing() {
		mRefreshing = true;
		setHeight(mFooter, refreshHeight);
		if (mFooterListener != null)
			mFooterListener.onFooterRefresh(this);
	}

	/** 刷新或加载结束，收起头部和尾部 */
	public void setRefreshComplete() {
		mRefreshing = false;
		setHeight(mHeader, 0);
		setHeight(mFooter, 0);
	}

	private void setHeight(View v, int height) {
		if (v == null)
			return;
		LayoutParams lp = (LayoutParams) v.getLayoutParams();
		lp.height = height;
		v.setLayoutParams(lp);
		// 收起时隐藏，进度条不必一直转
		v.setVisibility(height > 0 ? VISIBLE : GONE);
	}

	private boolean isTop() {
		// An empty list counts as being at the top, so pull-down works with no items. Comparing
		// the first child's top with the top padding means a list scrolled by even one pixel is
		// not at the top.
		return mListView.getChildCount() == 0 || (mListView.getFirstVisiblePosition() == 0
				&& mListView.getChildAt(0).getTop() >= mListView.getPaddingTop());
	}

	private boolean isBottom() {
		int count = mListView.getChildCount();
		// An empty list is never at the bottom, so pull-up needs at least one row.
		return count > 0 && mListView.getLastVisiblePosition() == mListView.getCount() - 1
				&& mListView.getChildAt(count - 1).getBottom() <= mListView.getHeight() - mListView.getPaddingBottom();
	}

	/** 移动超过阈值时判断是下拉还是上拉 */
	private boolean checkPull(MotionEvent ev) {
		if (mPullMode == PULL_NONE && !mRefreshing && mListView != null
				&& ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			// dy is measured from the ACTION_DOWN point and is positive when dragging downward.
			float dy = ev.getY() - mDownY;
			if (dy > touchSlop && isTop())
				mPullMode = PULL_DOWN;
			else if (dy < -touchSlop && mEnableLoadMore && isBottom())
				mPullMode = PULL_UP;
		}
		return mPullMode != PULL_NONE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mPullMode = PULL_NONE;
		}
		// Returning true takes the rest of the gesture away from the list, which then receives
		// ACTION_CANCEL and stops scrolling.
		return checkPull(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning true keeps the later events of the gesture coming here, so checkPull can still
		// start a pull on a later move.
		if (!checkPull(ev))
			return true;
		float dy = ev.getY() - mDownY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// The bar grows at half the finger's travel; e.g. a 300px drag gives a 150px header,
			// which is above a 120px refreshHeight at density 2.0, so releasing triggers a
			// refresh.
			if (mPullMode == PULL_DOWN)
				setHeight(mHeader, (int) Math.max(0, dy / 2));
			else
				setHeight(mFooter, (int) Math.max(0, -dy / 2));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP;
			// Cancel never triggers a refresh. A cancel and a short release both collapse the
			// bars.
			if (release && mPullMode == PULL_DOWN && mHeader.getLayoutParams().height >= refreshHeight)
				headerRefreshing();
			else if (release && mPullMode == PULL_UP && mFooter.getLayoutParams().height >= refreshHeight)
				footerRefreshing();
			else
				setRefreshComplete();
			mPullMode = PULL_NONE;
			break;
		}
		return true;
	}
}
