/*
 * Walks a view tree recursively and sets one shared asset typeface on every TextView it finds,
 * including subclasses such as Button.
 */
package com.melneza.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 给视图树中的每个TextView设置altxihjwf.ttf字体
 */
public class CustomFont {
	private static Typeface typeface;

	public static void setCustomFont(Context context, View view) {
		if (view == null)
			return;
		// The typeface is loaded once and cached in a static field; it is loaded through the
		// application context, so no activity's assets are used for it.
		if (typeface == null)
			typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "altxihjwf.ttf");
		apply(view);
	}

	private static void apply(View view) {
		if (view instanceof TextView) {
			((TextView) view).setTypeface(typeface);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				apply(group.getChildAt(i));
			}
		}
	}
}
