/*
 * A GridView that registers a JazzyHelper as its scroll listener in every constructor, so cells
 * scrolling into view play the effect set by setTransitionEffect.
 */
package com.lanvinex.gztwoa.widget.jazzylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 格子滚入时带动画效果的 GridView，效果由 setTransitionEffect 指定。
 */
public class JazzyGridView extends GridView {

	private final JazzyHelper mHelper = new JazzyHelper();

	public JazzyGridView(Context context) {
		super(context);
		// setOnScrollListener replaces the listener, so a scroll listener set later by a caller
		// would stop the helper's animations.
		setOnScrollListener(mHelper);
	}

	public JazzyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(mHelper);
	}

	public JazzyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnScrollListener(mHelper);
	}

	public void setTransitionEffect(JazzyEffect effect) {
		mHelper.setEffect(effect);
	}
}
