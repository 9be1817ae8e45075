/*
 * Reads the app's version name and the device id, and returns an empty string instead of throwing
 * when either one cannot be read.
 */
package com.melneza.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public class PhoneStateUtil {

	/**
	 * 当前应用的版本名，取不到时为""
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 设备号；没有电话功能、没有权限（Android 10起普通应用都没有）时为""
	 */
	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null)
			return "";
		try {
			String id = tm.getDeviceId();
			// A null id from getDeviceId also becomes an empty string, so callers never receive
			// null.
			return id == null ? "" : id;
		} catch (SecurityException e) {
			return "";
		}
	}
}
