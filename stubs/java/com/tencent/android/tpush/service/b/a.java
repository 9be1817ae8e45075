// Stand-in for the Tencent XG push SDK, which no registry serves: the service calls that the Runnables c and e
// make; the push service cannot be reached from here, so they are only recorded in the log.
package com.tencent.android.tpush.service.b;

import android.content.Context;
import android.util.Log;

class a {

	static void access$4200(Context context, String token, String account) {
		Log.i("XGPush", "task 4200 " + context.getPackageName() + " token=" + token + " account=" + account);
	}

	static void access$4300(Context context, String token, Object extra) {
		Log.i("XGPush", "task 4300 " + context.getPackageName() + " token=" + token + " extra=" + extra);
	}
}
