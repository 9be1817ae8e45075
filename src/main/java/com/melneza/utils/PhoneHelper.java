/*
 * Small device queries: the default display's size in pixels, and whether the SIM reports the
 * ready state.
 */
package com.melneza.utils;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public class PhoneHelper {

	/**
	 * 屏幕尺寸{宽, 高}（像素）
	 */
	public static int[] getDisplayMetrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// getMetrics can leave out system decorations such as the navigation bar, so the height
		// may be smaller than the physical screen.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * SIM卡是否可用
	 */
	public static boolean isSimCardCanUse(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}
}
