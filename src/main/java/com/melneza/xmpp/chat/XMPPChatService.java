/*
 * Keeps chat running in the background. A start intent whose "reason" extra is "boot" initializes
 * XMPPChat; START_STICKY asks the system to recreate the service after it is killed. On destroy,
 * XMPPChatManager.doStartService is called unless the manager's stopService flag is set. Binding
 * returns a LocalBinder that gives callers in the same process this service instance.
 */
package com.melneza.xmpp.chat;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.melneza.utils.EMLog;

/**
 * Background chat service; restarts itself when destroyed unless stopping was requested.
 * 
 */
public class XMPPChatService extends Service {
	private static final String TAG = "chatservice";
	private final IBinder mBinder = new LocalBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		EMLog.i(TAG, "chat service created");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String reason = intent.getStringExtra("reason");
			if (reason != null && reason.equals("boot")) {
				EMLog.d(TAG, "start service from boot ,need to login");
				XMPPChat.getInstance().init(getApplicationContext());
			}

		}
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		EMLog.d(TAG, "onDestroy");
		try {
			if (!XMPPChatManager.getInstance().stopService) {
				XMPPChatManager.getInstance().doStartService();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		EMLog.d(TAG, "onBind");
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes the system call onRebind when clients bind again after all have
		// unbound.
		return true;
	}

	public class LocalBinder extends Binder {
		XMPPChatService getService() {
			return XMPPChatService.this;
		}
	}

}
