/*
 * Adds load-more to pull-to-refresh. The first layout pass finds the first ListView child and
 * attaches a scroll listener to it. Touch events record where the gesture started and where it
 * last moved. loadIfNeeded runs on every finger lift and every scroll callback, and fires onLoad
 * when the last adapter item is visible and the finger has moved up by at least the touch slop.
 * isLoading then blocks further loads until the caller calls setLoading(false).
 */
package com.melneza.customview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * 下拉刷新（SwipeRefreshLayout）之外再加上拉加载：里面的 ListView 拉到最后一项并继续上拉时回调 onLoad，
 * 加载中在列表底部显示进度条，直到 setLoading(false)。
 */
public class RefreshLayout extends SwipeRefreshLayout {

	public interface OnLoadListener {
		void onLoad();
	}

	private final int touchSlop;
	private ListView mListView;
	private View mFooter;
	private OnLoadListener mOnLoadListener;
	private boolean isLoading = false;
	private float mDownY, mLastY;

	public RefreshLayout(Context context) {
		this(context, null);
	}

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Children inflated from XML are added after the constructor runs, so the ListView is
		// looked up here on the first layout pass; only the first match is used.
		if (mListView == null) {
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i) instanceof ListView) {
					mListView = (ListView) getChildAt(i);
					mListView.setOnScrollListener(scrollListener);
					break;
				}
			}
		}
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mOnLoadListener = listener;
	}

	public void setLoading(boolean loading) {
		isLoading = loading;
		if (mListView == null)
			return;
		// Checking the footer count stops repeated setLoading(true) calls from adding the footer
		// twice; the ProgressBar is created once and then reused.
		if (loading && mListView.getFooterViewsCount() == 0) {
			if (mFooter == null)
				mFooter = new ProgressBar(getContext());
			mListView.addFooterView(mFooter, null, false);
		} else if (!loading && mFooter != null) {
			mListView.removeFooterView(mFooter);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			loadIfNeeded();
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	/** 有监听、没在加载、列表已到最后一项、且这次手势是上拉时才加载 */
	private void loadIfNeeded() {
		if (mOnLoadListener == null || isLoading || mListView == null || mListView.getAdapter() == null)
			return;
		int count = mListView.getAdapter().getCount();
		// mDownY minus mLastY is positive when the finger moved up. For example, a press at 800
		// and a last move at 760 give 40, which triggers a load whenever the slop is 40 or less.
		if (count > 0 && mListView.getLastVisiblePosition() == count - 1 && mDownY - mLastY >= touchSlop) {
			setLoading(true);
			mOnLoadListener.onLoad();
		}
	}

	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// 甩动滚到底时也会触发
			loadIfNeeded();
		}
	};
}
