/*
 * Converts dp to pixels. Adding 0.5 before truncating rounds to nearest; for example, 3 dp at
 * density 1.5 gives 5.
 */
package com.melneza.utils;

import android.content.Context;

public class DisplayHelper {

	/**
	 * dp转px（四舍五入）
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
