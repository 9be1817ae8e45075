package com.lanvinex.gztwoa.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	/**
	 * nId is a string resource id, not a number to print.
	 */
	public static void show(Context content, int nId) {
		Toast.makeText(content, nId, Toast.LENGTH_SHORT).show();
	}

	public static void show(Context content, String strMsg) {
		Toast.makeText(content, strMsg, Toast.LENGTH_SHORT).show();
	}

}
