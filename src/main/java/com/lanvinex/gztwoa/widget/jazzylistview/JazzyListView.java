/*
 * A ListView that registers a JazzyHelper as its scroll listener in every constructor, so rows
 * scrolling into view play the effect set by setTransitionEffect.
 */
package com.lanvinex.gztwoa.widget.jazzylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 列表项滚入时带动画效果的 ListView，效果由 setTransitionEffect 指定。
 */
public class JazzyListView extends ListView {

	private final JazzyHelper mHelper = new JazzyHelper();

	public JazzyListView(Context context) {
		super(context);
		// setOnScrollListener replaces the listener, so a scroll listener set later by a caller
		// would stop the helper's animations.
		setOnScrollListener(mHelper);
	}

	public JazzyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(mHelper);
	}

	public JazzyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnScrollListener(mHelper);
	}

	public void setTransitionEffect(JazzyEffect effect) {
		mHelper.setEffect(effect);
	}
}
