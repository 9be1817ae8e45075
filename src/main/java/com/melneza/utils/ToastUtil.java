/*
 * Shows a short-duration toast from either a string resource id or literal text, using the given
 * Context.
 */
package com.melneza.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	
	public static void show(Context context, int nResID){
		Toast.makeText(context, nResID, Toast.LENGTH_SHORT).show();
	}
	
	public static void show(Context context, String strText){
		Toast.makeText(context, strText, Toast.LENGTH_SHORT).show();
	}
	
}
