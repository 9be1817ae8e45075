/*
 * Draws a sticky section header over a ListView. After the rows are drawn, dispatchDraw walks back
 * from the first visible adapter position to the nearest row whose view type the adapter marks as
 * pinned. It asks the adapter for that row's view, lays it out at the list's inner width and
 * paints it at the top. The next pinned row pushes it up as it scrolls in. Only adapters that
 * implement the nested interface get this behaviour, because setAdapter stores null for any other
 * adapter.
 */
package com.melneza.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组列表：第一个可见项所在分组的标题行固定画在列表顶部，下一个标题行上来时把它顶上去。
 */
public class PinnedSectionListView extends ListView {

	/** 由适配器指出哪些 viewType 是要固定的分组标题 */
	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private PinnedSectionListAdapter mPinnedAdapter;
	/** 画在顶部的标题行视图 */
	private View mPinnedView;

	public PinnedSectionListView(Context context) {
		super(context);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mPinnedAdapter = adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
		// Dropping the cached view stops a view built by the old adapter from being passed as
		// convertView to the new one.
		mPinnedView = null;
		super.setAdapter(adapter);
	}

	private boolean isPinned(int position) {
		return mPinnedAdapter.isItemViewTypePinned(mPinnedAdapter.getItemViewType(position));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mPinnedAdapter == null || getChildCount() == 0)
			return;
		// Header views added to the ListView come before adapter position 0, so their count is
		// subtracted. While a header view is still the first visible row, the value is negative
		// and nothing is pinned.
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		if (first < 0 || first >= mPinnedAdapter.getCount())
			return;
		// 往前找第一个可见项所属的分组标题
		int section = first;
		while (section >= 0 && !isPinned(section))
			section--;
		if (section < 0)
			return;
		// 每次都向适配器取一次，数据刷新后标题文字也跟着变；旧视图作为 convertView 复用
		mPinnedView = mPinnedAdapter.getView(section, mPinnedView, this);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		mPinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mPinnedView.layout(0, 0, width, mPinnedView.getMeasuredHeight());
		int height = mPinnedView.getMeasuredHeight();
		// 紧跟着的下一个标题行进入固定区域时，固定标题随之上移
		int offset = 0;
		for (int i = 1; i < getChildCount(); i++) {
			int position = first + i;
			if (position >= mPinnedAdapter.getCount())
				break;
			if (isPinned(position)) {
				int top = getChildAt(i).getTop() - getPaddingTop();
				// Example: with a header 40 px tall and the next pinned row 25 px below the top
				// padding, offset is -15. The header is drawn 15 px higher and clipped to 25 px.
				if (top < height)
					offset = top - height;
				break;
			}
		}
		canvas.save();
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height + offset);
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		mPinnedView.draw(canvas);
		canvas.restore();
	}
}
