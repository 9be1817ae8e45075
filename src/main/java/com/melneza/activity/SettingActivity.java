/*
 * Settings screen whose items open the push settings, guide and add-friend screens, go back, or
 * log out. Logout sends strDeviceToken to the updatepush endpoint behind a progress dialog. When
 * the response's nFlag is 1, onSucess clears the stored user info, calls exit on the application
 * object, opens LoginActivity, finishes, logs out of Smack and registers push again.
 */
package com.melneza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.android.volley.VolleyError;
import com.melneza.R;
import com.melneza.dialog.DialogHelperNewInstance;
import com.melneza.model.ResultObj;
import com.melneza.utils.ToastUtil;
import com.melneza.xmpp.Smack;
import com.tencent.android.tpush.XGPushManager;
import com.lanvinex.gztwoa.application.GZTWOAApplication;
import com.lanvinex.gztwoa.data_stroage.sharedpreferences.UserInfo_SF_Util;
import com.lanvinex.gztwoa.net.RequestFactory;

import java.util.TreeMap;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	View vBack, vExit, vShare, vHelp, vPush;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initViews() {
		vBack = findViewById(R.id.titleact1_llyt_back);
		vExit = findViewById(R.id.item_exit);
		vPush = findViewById(R.id.item_push);
		vShare = findViewById(R.id.item_share);
		vHelp = findViewById(R.id.item_help);
	}

	@Override
	protected void setListener() {
		super.setListener();
		vBack.setOnClickListener(this);
		vExit.setOnClickListener(this);
		vPush.setOnClickListener(this);
		vShare.setOnClickListener(this);
		vHelp.setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_push:
			startActivity(PushSettingActivity.class, false);
			break;
		case R.id.item_help:
			startActivity(GuideActivity.class, false);
			break;
		case R.id.item_share:
			startActivity(AddFriendActivity.class, false);
			break;
		case R.id.titleact1_llyt_back:
			this.finish();
			break;
		case R.id.item_exit:
			String strDeviceToken = "_";
			mDialogHelperNewInstance = new DialogHelperNewInstance();
			mDialog = mDialogHelperNewInstance.showProgressDialog(this,
					"退出中...", null);
			if (paramsGet == null) {
				paramsGet = new TreeMap<String, String>();
			}
			paramsGet.clear();
			paramsGet.put("strDeviceToken", strDeviceToken);
			// Any earlier request tagged pushRequest is cancelled first, so repeated taps do not
			// leave an older update waiting in the queue.
			mQueue.cancelAll("pushRequest");
			String url = "https://app-backend.example/MobileApi/Setting/updatepush";
			requestGet = RequestFactory.sendRequest(this, url,
					ResultObj.class, paramsGet, succGet, errorGet);
			requestGet.setTag("pushRequest");
			mQueue.add(requestGet);

			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void setContentViewId() {
		setContentView(R.layout.activity_setting);
	}

	@Override
	public void onEventMainThread(Message msg) {

	}

	@Override
	public void onSucess(ResultObj response) {
		// Any other nFlag keeps the user signed in, and the code below only closes the dialog.
		if (response.nFlag == 1) {
			UserInfo_SF_Util.clean(this);
			GZTWOAApplication.getInstance().exit();
			startActivity(new Intent(SettingActivity.this, LoginActivity.class));
			this.finish();
			Smack.smacklogout();
			XGPushManager.registerPush(SettingActivity.this, "*");
		}
		if (mDialogHelperNewInstance != null && mDialog != null)
			mDialogHelperNewInstance.cancelProgressDialog(mDialog);
	}

	@Override
	public void onFail(VolleyError error) {
		// The raw Volley error text is shown to the user as a toast.
		ToastUtil.show(this, error.toString());
		if (mDialogHelperNewInstance != null && mDialog != null)
			mDialogHelperNewInstance.cancelProgressDialog(mDialog);

	}

	public void back(View view) {
		finish();
	}
}
