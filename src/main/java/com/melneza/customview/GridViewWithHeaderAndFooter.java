/*
 * A GridView that puts one header view across its first row and reports vertical scroll offsets.
 * setAdapter wraps the caller's adapter in HeaderAdapter, which adds one row of cells in front.
 * The first cell holds the header in a full-width HeaderCell, and the rest are PlaceholderCells as
 * tall as the header. Clicks, items and view types are shifted back by the header cells, so
 * callers see their own indexes. onTouchEvent records drag state, and the scroll listener passes
 * it with getCurrentScrollY to the ScrollViewListener.
 */
package com.melneza.customview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.melneza.interfaces.ScrollViewListener;

/**
 * 带头部的 GridView：头部占满第一行（第一格放头部并按整行宽度排开，其余格子留空），
 * 点击回调里的 position 不含头部那一行，直接对应适配器的数据。滚动时把纵向偏移报给 ScrollViewListener。
 */
public class GridViewWithHeaderAndFooter extends GridView {

	private View mHeader;
	/** 装头部的唯一格子：不进回收站，测量和排开用的是同一个，头部不会被挪走 */
	private HeaderCell mHeaderCell;
	private HeaderAdapter mHeaderAdapter;
	private ScrollViewListener mCallbacks;
	/**
	 * mDragging is true between down and up or cancel; mFirstScroll is set on down and cleared
	 * after the first reported scroll.
	 */
	private boolean mDragging, mFirstScroll;

	public GridViewWithHeaderAndFooter(Context context) {
		this(context, null);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.gridViewStyle);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The grid installs its own scroll listener, and a listener set later from outside
		// replaces it, which stops the offset reports.
		setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// With no children there is no first cell to measure, so nothing is reported.
				if (mCallbacks != null && getChildCount() > 0) {
					mCallbacks.onScrollChanged(getCurrentScrollY(), mFirstScroll, mDragging);
					mFirstScroll = false;
				}
			}
		});
	}

	/** 头部在设置适配器前后加都可以 */
	public void addHeaderView(View v) {
		mHeader = v;
		// Changing the header adds or removes a whole row of cells, so the count has to be
		// refreshed.
		if (mHeaderAdapter != null)
			mHeaderAdapter.notifyDataSetChanged();
	}

	public void setScrollViewCallbacks(ScrollViewListener listener) {
		mCallbacks = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mHeaderAdapter != null)
			mHeaderAdapter.release();
		mHeaderAdapter = adapter == null ? null : new HeaderAdapter(adapter);
		super.setAdapter(mHeaderAdapter);
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header cells are dropped; for example, with 3 columns grid position 3 becomes
				// adapter position 0, and positions 0 to 2 are ignored.
				int p = position - headerCells();
				if (p >= 0)
					listener.onItemClick(parent, view, p, id);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDragging = true;
			mFirstScroll = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** 头部占用的格子数：一整行 */
	private int headerCells() {
		// Column counts below 1 are treated as one column.
		return mHeader == null ? 0 : Math.max(1, getNumColumns());
	}

	/** 内容向上滚过的像素：头部行高 + 之前各行高 - 第一个可见格子的顶部 */
	private int getCurrentScrollY() {
		View first = getChildAt(0);
		int columns = Math.max(1, getNumColumns());
		int firstRow = getFirstVisiblePosition() / columns;
		int headerRows = mHeader == null ? 0 : 1;
		// Starts with how far the first visible cell sits above the top padding; while the header
		// row is first visible, this is the whole offset.
		int scrollY = getPaddingTop() - first.getTop();
		// For example, with 3 columns and first position 7, firstRow is 2. With top padding 0,
		// first top -30, 90 px cells, 200 px header and 10 px spacing, scrollY is 30 + 210 + 1 *
		// 100 = 340.
		if (firstRow >= headerRows) {
			int rowHeight = first.getHeight() + getVerticalSpacing();
			int headerHeight = mHeader == null ? 0 : mHeader.getHeight() + getVerticalSpacing();
			scrollY += headerHeight + (firstRow - headerRows) * rowHeight;
		}
		return scrollY;
	}

	/** 在原适配器前面插入一整行：第一格装头部，其余格子是与头部等高的空白 */
	private class HeaderAdapter extends BaseAdapter {
		private final ListAdapter mAdapter;
		private final DataSetObserver mObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				// Changes in the wrapped adapter are passed on so that the grid redraws.
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		HeaderAdapter(ListAdapter adapter) {
			mAdapter = adapter;
			mAdapter.registerDataSetObserver(mObserver);
		}

		void release() {
			mAdapter.unregisterDataSetObserver(mObserver);
		}

		@Override
		public int getCount() {
			return headerCells() + mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			int p = position - headerCells();
			return p < 0 ? null : mAdapter.getItem(p);
		}

		@Override
		public long getItemId(int position) {
			int p = position - headerCells();
			return p < 0 ? -1 : mAdapter.getItemId(p);
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Header cells are disabled, so not every item is enabled.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int p = position - headerCells();
			return p >= 0 && mAdapter.isEnabled(p);
		}

		@Override
		public int getViewTypeCount() {
			// The header type lies outside the counted types, so no extra type is added for it.
			return mAdapter.getViewTypeCount();
		}

		/** 头部行的格子不回收 */
		@Override
		public int getItemViewType(int position) {
			int p = position - headerCells();
			if (p >= 0)
				return mAdapter.getItemViewType(p);
			return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int p = position - headerCells();
			if (p >= 0)
				return mAdapter.getView(p, convertView, parent);
			// Positions from 1 up to columns minus 1 are blank placeholders.
			if (position > 0)
				return convertView != null ? convertView : new PlaceholderCell(getContext());
			// Position 0 always returns the same HeaderCell.
			if (mHeaderCell == null)
				mHeaderCell = new HeaderCell(getContext());
			HeaderCell cell = mHeaderCell;
			// The header is moved into the cell only if it sits somewhere else, and it is detached
			// from its old parent first, because a view can have only one parent.
			if (mHeader.getParent() != cell) {
				if (mHeader.getParent() != null)
					((ViewGroup) mHeader.getParent()).removeView(mHeader);
				cell.removeAllViews();
				cell.addView(mHeader);
			}
			return cell;
		}
	}

	/** 装头部的格子：宽度按整行算，排开时覆盖同一行的空白格子 */
	private class HeaderCell extends FrameLayout {
		HeaderCell(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The width is the grid's inner width, so the header spans all columns; before the
			// grid is measured it falls back to the width offered to the cell.
			int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth() - GridViewWithHeaderAndFooter.this.getPaddingLeft()
					- GridViewWithHeaderAndFooter.this.getPaddingRight();
			if (width <= 0)
				width = MeasureSpec.getSize(widthMeasureSpec);
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	/** 头部行里的空白格子，高度与头部相同 */
	private class PlaceholderCell extends View {
		PlaceholderCell(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The height copies the header's last measured height, so the blank cells match the
			// header's row.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeader == null ? 0 : mHeader.getMeasuredHeight());
		}
	}
}
