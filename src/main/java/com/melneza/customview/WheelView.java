/*
 * A bare View subclass with only the three standard constructors and no drawing or input handling
 * of its own.
 */
package com.melneza.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滚轮控件。目前只作为 OnWheelChangedListener / OnWheelScrollListener 的参数类型。
 */
public class WheelView extends View {

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
