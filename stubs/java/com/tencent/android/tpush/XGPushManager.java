// Stand-in for the Tencent XG push SDK, which no registry serves: the push service cannot be reached from here,
// so a registration is only recorded in the log.
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

public class XGPushManager {

	/** account "*" registers the device without binding an account. */
	public static void registerPush(Context context, String account) {
		Log.i("XGPushManager", "registerPush " + context.getPackageName() + " account=" + account);
	}
}
