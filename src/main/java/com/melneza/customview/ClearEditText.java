/*
 * Keeps the layout's right drawable as a clear icon and shows it only while the field is focused
 * and has text. Focus changes and text changes both re-check it, and a touch that ends on the icon
 * empties the field.
 */
package com.melneza.customview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：布局里给的右侧图标（drawableRight）只在有焦点且有文字时显示，点击它清空文字。
 * 布局没给右侧图标时就是普通的 EditText。
 */
public class ClearEditText extends EditText {

	private Drawable mClearDrawable;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Index 2 is the right drawable; it is saved once so it can be removed and put back later.
		mClearDrawable = getCompoundDrawables()[2];
		updateClearIcon();
	}

	private void updateClearIcon() {
		if (mClearDrawable == null)
			return;
		boolean visible = isFocused() && length() > 0;
		Drawable[] ds = getCompoundDrawables();
		// Drawables are reset only when the wanted visibility differs from the current one, so a
		// keystroke that changes nothing resets nothing.
		if ((ds[2] != null) != visible)
			setCompoundDrawablesWithIntrinsicBounds(ds[0], ds[1], visible ? mClearDrawable : null, ds[3]);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// TextView 的构造函数里也会调到这里，那时 mClearDrawable 还是 null
		updateClearIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 抬起的位置落在右侧图标上就清空
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getTotalPaddingRight()
				&& event.getX() <= getWidth() - getPaddingRight()) {
			setText("");
		}
		return super.onTouchEvent(event);
	}
}
