/*
 * On each scroll callback, compares the visible position range with the previous one and animates
 * the child views at positions that were outside it.
 */
package com.lanvinex.gztwoa.widget.jazzylistview;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;

/**
 * JazzyListView / JazzyGridView 共用：记住上次的可见范围，新滚入（或数据加载后新出现）的项播放效果动画。
 */
class JazzyHelper implements AbsListView.OnScrollListener {

	private static final int DURATION = 600;
	private JazzyEffect mEffect;
	/**
	 * Both are -1 until the first onScroll, which only records the range, so rows shown on first
	 * layout do not animate.
	 */
	private int mFirst = -1, mLast = -1;

	void setEffect(JazzyEffect effect) {
		mEffect = effect;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int last = firstVisibleItem + visibleItemCount - 1;
		if (mEffect != null && mFirst != -1) {
			for (int position = firstVisibleItem; position <= last; position++) {
				// Only positions new to the visible range animate; e.g. going from 0–9 to 2–11
				// animates 10 and 11. getChildAt counts from the first visible row, hence the
				// subtraction.
				if (position < mFirst || position > mLast)
					animate(view.getChildAt(position - firstVisibleItem));
			}
		}
		mFirst = firstVisibleItem;
		mLast = last;
	}

	private void animate(View item) {
		if (item == null)
			return;
		// Each view has one ViewPropertyAnimator, so a new setup replaces any animation still
		// running on a recycled row.
		ViewPropertyAnimator animator = item.animate().setDuration(DURATION)
				.setInterpolator(new AccelerateDecelerateInterpolator());
		mEffect.setupAnimation(item, animator);
		animator.start();
	}
}
