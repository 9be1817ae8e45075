/*
 * Lays out two children. The content sits at the top and gets the height left over after the
 * panel's collapsed strip. The panel is laid out at full height against the bottom edge. The panel
 * moves only through translationY, driven by mSlideOffset, which a ValueAnimator moves between 0
 * and 1. Listener callbacks come from that animator: onPanelSlide on every frame, then
 * onPanelExpanded or onPanelCollapsed at the end. No code here calls onPanelHidden or
 * onPanelAnchored.
 */
package com.lanvinex.gztwoa.widget.slidinguppanel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 底部上滑面板。两个子视图：第一个是主内容，第二个是面板。
 * 收起时面板只露出它的第一个子视图（标题栏），主内容占据其余高度；展开时整个面板从底部升起盖在主内容上。
 * 只有 setSlidingEnabled(true) 时 expandPanel / collapsePanel 才会移动面板。
 */
public class SlidingUpPanelLayout extends ViewGroup {

	public interface PanelSlideListener {
		/** slideOffset：0 为收起，1 为完全展开 */
		void onPanelSlide(View panel, float slideOffset);

		void onPanelHidden(View panel);

		void onPanelExpanded(View panel);

		void onPanelCollapsed(View panel);

		void onPanelAnchored(View panel);
	}

	private static final int DURATION = 300;
	private PanelSlideListener mListener;
	private boolean mSlidingEnabled = true;
	/**
	 * The target state. It is set when a slide starts, not when it ends, so isPanelExpanded
	 * reports where the panel is heading.
	 */
	private boolean mExpanded;
	/**
	 * Current position, from 0 when collapsed to 1 when expanded. It is kept between animations,
	 * so an interrupted slide continues from where it stopped.
	 */
	private float mSlideOffset;
	private ValueAnimator mAnimator;

	public SlidingUpPanelLayout(Context context) {
		super(context);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}

	public void setPanelSlideListener(PanelSlideListener listener) {
		mListener = listener;
	}

	public boolean isPanelExpanded() {
		return mExpanded;
	}

	public void expandPanel() {
		slideTo(true);
	}

	public void collapsePanel() {
		slideTo(false);
	}

	private View getPanel() {
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	/** 收起时露出的高度：面板第一个子视图的高度 */
	private int getCollapsedHeight(View panel) {
		// A panel that is not a ViewGroup, or has no children, collapses to height 0 and slides
		// fully out of view.
		if (panel instanceof ViewGroup && ((ViewGroup) panel).getChildCount() > 0)
			return ((ViewGroup) panel).getChildAt(0).getMeasuredHeight();
		return 0;
	}

	private void slideTo(final boolean expand) {
		final View panel = getPanel();
		// A request is ignored when sliding is off, when there is no panel, or when the panel is
		// already heading to that state.
		if (!mSlidingEnabled || panel == null || expand == mExpanded)
			return;
		mExpanded = expand;
		// Cancelling the running animator lets the new one start from the current offset, so
		// reversing in mid-slide does not jump.
		if (mAnimator != null)
			mAnimator.cancel();
		// The duration is always the full 300 ms; e.g. collapsing from offset 0.4 animates 0.4 to
		// 0 over 300 ms, not over a shorter time.
		mAnimator = ValueAnimator.ofFloat(mSlideOffset, expand ? 1f : 0f).setDuration(DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mSlideOffset = (Float) animation.getAnimatedValue();
				applySlideOffset();
				if (mListener != null)
					mListener.onPanelSlide(panel, mSlideOffset);
				// 到达终点时报告状态；被新的滑动取消的动画到不了终点
				if (animation.getAnimatedFraction() >= 1f && mListener != null) {
					if (expand)
						mListener.onPanelExpanded(panel);
					else
						mListener.onPanelCollapsed(panel);
				}
			}
		});
		mAnimator.start();
	}

	/** 面板按展开位置排版，再用 translationY 下移到当前滑动位置 */
	private void applySlideOffset() {
		View panel = getPanel();
		// The shift is the distance between the collapsed and expanded tops, scaled by 1 - offset;
		// e.g. a 500px panel with a 100px title strip is moved down 400px at offset 0, 200px at
		// 0.5 and 0px at 1.
		if (panel != null)
			panel.setTranslationY((1 - mSlideOffset) * (panel.getMeasuredHeight() - getCollapsedHeight(panel)));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Uses the spec size whatever its mode, so wrap_content behaves like match_parent.
		setMeasuredDimension(width, height);
		int contentWidth = width - getPaddingLeft() - getPaddingRight();
		int contentHeight = height - getPaddingTop() - getPaddingBottom();
		View panel = getPanel();
		// The panel is measured first because the content's height depends on the measured height
		// of the panel's title.
		if (panel != null)
			measureChild(panel, widthMeasureSpec, heightMeasureSpec);
		int collapsed = panel == null ? 0 : getCollapsedHeight(panel);
		// The content gets exactly the width inside the padding and the height left above the
		// collapsed strip, never less than 0.
		if (getChildCount() > 0)
			getChildAt(0).measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(Math.max(0, contentHeight - collapsed), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		if (getChildCount() > 0) {
			View content = getChildAt(0);
			content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
		}
		View panel = getPanel();
		if (panel != null) {
			int bottom = getHeight() - getPaddingBottom();
			// Layout places the panel fully expanded, with its bottom at the bottom padding, so
			// applySlideOffset must run after every layout to move it back to the current offset.
			panel.layout(left, bottom - panel.getMeasuredHeight(), left + panel.getMeasuredWidth(), bottom);
			applySlideOffset();
		}
	}
}
