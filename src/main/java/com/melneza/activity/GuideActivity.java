/*
 * Shows the guide screen, and a saved first-run flag decides where its start button leads.
 */
package com.melneza.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.view.View;

import com.android.volley.VolleyError;
import com.melneza.R;
import com.melneza.model.ResultObj;

/**
 * 引导页：首次启动时由启动页打开，看完后记下不再是首次并进入登录；
 * 从设置页“帮助”打开时（已不是首次）看完直接返回。
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

	private View btStart;

	@Override
	protected void setContentViewId() {
		setContentView(R.layout.guide_activity);
	}

	@Override
	protected void initViews() {
		btStart = findViewById(R.id.guide_bt_start);
	}

	@Override
	protected void setListener() {
		super.setListener();
		btStart.setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		SharedPreferences sp = getSharedPreferences("first_pref", Context.MODE_PRIVATE);
		// The flag defaults to true, so on a fresh install the first tap saves false with commit
		// and opens login; after that the button only closes this screen.
		if (sp.getBoolean("isFirstIn", true)) {
			sp.edit().putBoolean("isFirstIn", false).commit();
			startActivity(LoginActivity.class, true);
		} else {
			finish();
		}
	}

	@Override
	public void onEventMainThread(Message msg) {

	}

	@Override
	public void onSucess(ResultObj response) {

	}

	@Override
	public void onFail(VolleyError error) {

	}
}
