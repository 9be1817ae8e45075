/*
 * Wraps View.postOnAnimation, which exists from API 16, so callers must check the platform version
 * first.
 */
package com.melneza.customview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * 封装SDK的方法, 实现兼容性代码，不能在低版本中执行
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
	/**
	 * 在下一个动画帧执行run
	 * 
	 * @param view
	 * @param run
	 */
	public static void postOnAnimation(final View view, final Runnable run) {
	    view.postOnAnimation(run);
	}
}
