/*
 * Thin static wrappers that pass the tag and message straight to the matching android.util.Log
 * level.
 */
package com.melneza.utils;

import android.util.Log;

/**
 * 日志输出，转给android.util.Log
 */
public class EMLog {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
