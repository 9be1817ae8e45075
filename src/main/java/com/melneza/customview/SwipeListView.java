/*
 * Turns list rows into swipe-to-reveal rows. dispatchTouchEvent sees every event first. On a press
 * it records the row and front view under the finger, and if a row is already open it may close
 * that row and swallow the gesture. On a lift it reports a tap on the front view. checkStartSwipe
 * claims horizontal drags from both onInterceptTouchEvent and onTouchEvent. onTouchEvent then
 * slides the front view between 0 and minus the back width, and on release snaps it open or shut.
 * openedFront and openedPosition record the single open row that all these paths share.
 */
package com.melneza.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import com.melneza.R;

/**
 * 可侧滑的列表：行里的前景视图（R.id.id_front）向左滑开，露出后面的删除按钮（R.id.id_remove）。
 * 点前景视图回调 onClickFrontView；同一时间只开一行，点别处先收起已打开的行。
 */
public class SwipeListView extends ListView {

	private SwipeListViewListener listener;
	private final int touchSlop;
	private float downX, downY;
	/** 按下时所在行的位置和前景视图 */
	private int downPosition = INVALID_POSITION;
	private View downFront;
	private float startTranslation;
	/**
	 * moved means the finger passed the slop in any direction, which rules out a tap. closing
	 * means the press closed an open row, so the whole gesture is consumed.
	 */
	private boolean swiping, moved, closing;
	/** 当前打开的行的前景视图及其位置 */
	private View openedFront;
	private int openedPosition = INVALID_POSITION;

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 被回收的行复位，免得复用时还是打开的样子
		setRecyclerListener(new AbsListView.RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view) {
				View front = view.findViewById(R.id.id_front);
				if (front != null) {
					front.animate().cancel();
					front.setTranslationX(0);
					// Clearing the open record here stops later taps and closes from acting on a
					// view that is now bound to another row.
					if (front == openedFront) {
						openedFront = null;
						openedPosition = INVALID_POSITION;
					}
				}
			}
		});
	}

	public void setSwipeListViewListener(SwipeListViewListener listener) {
		this.listener = listener;
	}

	/** 收起所有打开的行 */
	public void closeOpenedItems() {
		for (int i = 0; i < getChildCount(); i++) {
			View front = getChildAt(i).findViewById(R.id.id_front);
			if (front != null && front.getTranslationX() != 0)
				front.animate().translationX(0).setDuration(200);
		}
		if (openedFront != null && listener != null)
			listener.onClosed(openedPosition, true);
		openedFront = null;
		openedPosition = INVALID_POSITION;
	}

	/** 后面露出的宽度：删除按钮的宽度 */
	private int backWidth(View front) {
		View row = (View) front.getParent();
		View remove = row.findViewById(R.id.id_remove);
		// Falls back to a quarter of the row width when the remove view is missing or not laid out
		// yet; for example, a 720 px row gives 180.
		return remove != null && remove.getWidth() > 0 ? remove.getWidth() : row.getWidth() / 4;
	}

	private boolean hitFront(View front, float x, float y) {
		View row = (View) front.getParent();
		// Works in this list's coordinates: the row offset, plus the front's offset inside the
		// row, plus its current slide. A front slid to -180 is therefore hit 180 px further left.
		float left = row.getLeft() + front.getLeft() + front.getTranslationX();
		float top = row.getTop() + front.getTop();
		return x >= left && x < left + front.getWidth() && y >= top && y < top + front.getHeight();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = moved = closing = false;
			downPosition = pointToPosition((int) downX, (int) downY);
			downFront = null;
			if (downPosition != INVALID_POSITION) {
				View row = getChildAt(downPosition - getFirstVisiblePosition());
				downFront = row == null ? null : row.findViewById(R.id.id_front);
			}
			// 有行开着时，按在删除按钮以外的地方只收起它
			if (openedFront != null && (downFront != openedFront || hitFront(openedFront, downX, downY))) {
				closeOpenedItems();
				closing = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop)
				moved = true;
			break;
		case MotionEvent.ACTION_UP:
			if (!moved && !swiping && !closing && downFront != null && listener != null
					&& hitFront(downFront, ev.getX(), ev.getY()))
				listener.onClickFrontView(downPosition - getHeaderViewsCount());
			break;
		}
		if (closing)
			return true;
		return super.dispatchTouchEvent(ev);
	}

	/** 横向移动超过阈值且大于纵向移动时开始侧滑 */
	private boolean checkStartSwipe(MotionEvent ev) {
		if (!swiping && downFront != null && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
				swiping = true;
				startTranslation = downFront.getTranslationX();
				if (getParent() != null)
					getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return swiping;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true once a swipe starts sends the rest of the gesture to this list's
		// onTouchEvent, and the children receive a cancel.
		if (checkStartSwipe(ev))
			return true;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean wasSwiping = swiping;
		if (!checkStartSwipe(ev))
			return super.onTouchEvent(ev);
		if (!wasSwiping) {
			// 列表自己已经收到按下事件，取消它的点按/滚动状态
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		int width = backWidth(downFront);
		int position = downPosition - getHeaderViewsCount();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Starting from startTranslation lets an open row be dragged back. For example, with
			// width 180, an open row at -180 dragged right by 50 moves to -130; the result is kept
			// within -180 to 0.
			float x = Math.max(-width, Math.min(0, startTranslation + ev.getX() - downX));
			downFront.setTranslationX(x);
			if (listener != null)
				listener.onMove(position, x);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 滑过一半就打开，否则弹回
			boolean open = downFront.getTranslationX() < -width / 2f;
			downFront.animate().translationX(open ? -width : 0).setDuration(200);
			if (open) {
				openedFront = downFront;
				openedPosition = position;
				if (listener != null)
					listener.onOpened(position, false);
			} else if (startTranslation != 0) {
				openedFront = null;
				openedPosition = INVALID_POSITION;
				if (listener != null)
					listener.onClosed(position, true);
			}
			swiping = false;
			break;
		}
		return true;
	}
}
