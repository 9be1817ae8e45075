// Stand-in for the Meiqia customer-service SDK, which no registry serves: the service cannot be reached from
// here, so init answers success on the main thread.
package com.meiqia.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meiqia.core.callback.OnInitCallBackOn;

public class MQManager {

	public static void init(Context context, String appKey, final OnInitCallBackOn callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess();
			}
		});
	}
}
