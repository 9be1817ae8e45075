/*
 * Reports whether the active network is connected; when there is no active network,
 * getActiveNetworkInfo returns null and the result is false.
 */
package com.melneza.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

	/**
	 * 当前是否有已连接的网络
	 */
	public static boolean hasDataConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
