/*
 * Shows and toggles a push on/off setting stored in user preferences, drawing the switch image to
 * match the saved value. The image is set once when the views load and again after each tap; the
 * back view and back(View) close the screen.
 */
package com.melneza.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.melneza.R;
import com.melneza.model.ResultObj;
import com.lanvinex.gztwoa.data_stroage.sharedpreferences.UserInfo_SF_Util;

/**
 * 消息设置
 */
public class InfoSetActivity extends BaseActivity implements View.OnClickListener{
	View vBack;
	ImageView vPush;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initViews() {
		vBack=findViewById(R.id.titleact1_llyt_back);
		vPush=(ImageView) findViewById(R.id.offon);

		// The stored flag picks the image: chat_det_set_sel for on, chat_det_set_nor for off.
		if(UserInfo_SF_Util.getBoolean(mContext, R.string.GZTWOA_pushOffOn)) {
			vPush.setBackgroundResource(R.drawable.chat_det_set_sel);
		}
		else {
			vPush.setBackgroundResource(R.drawable.chat_det_set_nor);
		}
	}

	@Override
	protected void setListener() {
		super.setListener();
		vBack.setOnClickListener(this);
		vPush.setOnClickListener(this);
	}

	@Override
	protected void initData() {


	}

	@Override
	public void onSucess(ResultObj response) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.offon:
			// Flips the saved value, then reads it back to choose the image, so the picture
			// follows what was actually stored.
			UserInfo_SF_Util.setBoolean(mContext, R.string.GZTWOA_pushOffOn,
					!UserInfo_SF_Util.getBoolean(mContext, R.string.GZTWOA_pushOffOn));

			if(UserInfo_SF_Util.getBoolean(mContext, R.string.GZTWOA_pushOffOn)) {
				vPush.setBackgroundResource(R.drawable.chat_det_set_sel);
			}
			else {
				vPush.setBackgroundResource(R.drawable.chat_det_set_nor);
			}
			break;
		case R.id.titleact1_llyt_back:
		finish();
			break;

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Closes the screen the same way the back view does; its View parameter lets a layout onClick
	 * attribute name it.
	 */
	public void back(View view){
		finish();
	}

	@Override
	protected void setContentViewId() {
		this.setContentView(R.layout.activity_info_setting);
	}

	@Override
	public void onEventMainThread(Message msg) {

	}

	@Override
	public void onFail(VolleyError error) {

	}
}
