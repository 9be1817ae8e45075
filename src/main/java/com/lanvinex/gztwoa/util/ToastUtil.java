/*
 * Shows a short toast on the given context, from either a string resource id or a literal message.
 */
package com.lanvinex.gztwoa.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void show(Context context, int nId) {
		Toast.makeText(context, nId, Toast.LENGTH_SHORT).show();
	}

	public static void show(Context context, String strMsg) {
		Toast.makeText(context, strMsg, Toast.LENGTH_SHORT).show();
	}

}
