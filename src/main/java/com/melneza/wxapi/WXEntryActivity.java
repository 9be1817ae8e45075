/*
 * Android activity that receives WeChat callbacks through the handling inherited from
 * WXCallbackActivity, then keeps itself in two fields as context and activity.
 */
package com.melneza.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.melneza.dialog.DialogHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * @ClassName: WXEntryActivity
 * @Description: 作为微信回调的Activity需要继承自WXCallbackActivity
 */
public class WXEntryActivity extends WXCallbackActivity {
	Context context;
	Activity activity;
	
	private String TAG = "WXEntryActivity";
	protected void onCreate(Bundle savedInstanceState) {
		Log.e(TAG, "WXEntryActivity()");
		super.onCreate(savedInstanceState);
		context = this;
		// Set after super.onCreate, so the listener below reaches the activity through context
		// when it builds its dialog.
		activity = this;

		new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {
				Log.e(TAG, "onStart()");
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int stCode,
					SocializeEntity entity) {
				Log.e(TAG, "onComplete()");
				// Shows the raw status code under a fixed title, whether the share succeeded or
				// failed.
				DialogHelper.getInstance(context).showDialog("分享结果", "error code : "+ stCode);
			}

		};

	}
}
