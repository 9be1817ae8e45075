/*
 * Lets the user switch push notifications on or off; the setting is a stored boolean, and the
 * switch icon is drawn from it. onSucess with nFlag 1 clears the stored user data, exits the
 * application, opens LoginActivity, logs out of the IM session and registers push under "*".
 */
package com.melneza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.melneza.R;
import com.melneza.model.ResultObj;
import com.melneza.xmpp.Smack;
import com.tencent.android.tpush.XGPushManager;
import com.lanvinex.gztwoa.application.GZTWOAApplication;
import com.lanvinex.gztwoa.data_stroage.sharedpreferences.UserInfo_SF_Util;

public class PushSettingActivity extends BaseActivity implements View.OnClickListener 
{
	View vBack;
	ImageView vPush;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() 
	{
		vBack = findViewById(R.id.titleact1_llyt_back);
		vPush = (ImageView) findViewById(R.id.offon);

		// The icon is drawn from the stored flag when the views are set up, so it matches the last
		// saved choice.
		if(UserInfo_SF_Util.getBoolean(mContext, R.string.GZTWOA_pushOffOn)){
			vPush.setBackgroundResource(R.drawable.chat_det_set_sel);
		}else{
			vPush.setBackgroundResource(R.drawable.chat_det_set_nor);
		}
	}

	@Override
	protected void setListener() 
	{
		super.setListener();
		vBack.setOnClickListener(this);
		vPush.setOnClickListener(this);
	}

	@Override
	protected void initData()
	{

	}


	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) {
		case R.id.titleact1_llyt_back:
			finish();
			break;
		case R.id.offon:
			// The stored value is negated, then read back to choose the icon; false becomes true
			// and shows chat_det_set_sel.
			UserInfo_SF_Util.setBoolean(mContext, R.string.GZTWOA_pushOffOn, !UserInfo_SF_Util.getBoolean(mContext, R.string.GZTWOA_pushOffOn));
			if(UserInfo_SF_Util.getBoolean(mContext, R.string.GZTWOA_pushOffOn)){
				vPush.setBackgroundResource(R.drawable.chat_det_set_sel);
			}else{
				vPush.setBackgroundResource(R.drawable.chat_det_set_nor);
			}
			break;

		default:
			break;
		}
	}


	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}

	@Override
	protected void setContentViewId() 
	{
		setContentView(R.layout.activity_pushsetting);
	}


	@Override
	public void onEventMainThread(Message msg) 
	{

	}


	@Override
	public void onSucess(ResultObj response) 
	{
		// Stored user data is cleared before the application exits and the login screen opens, and
		// the IM logout and push call follow finish().
		if(response.nFlag==1){
			UserInfo_SF_Util.clean(PushSettingActivity.this);
			GZTWOAApplication.getInstance().exit();
			startActivity(new Intent(PushSettingActivity.this, LoginActivity.class));
			finish();
			
			//退出IM登录
			Smack.smacklogout();
			//推送注销
			XGPushManager.registerPush(PushSettingActivity.this, "*");
		}
	}


	@Override
	public void onFail(VolleyError error) {

	}

	public void back(View view)
	{
		finish();
	}

}
