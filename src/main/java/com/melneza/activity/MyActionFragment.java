/*
 * Provides one shared fragment that inflates the activity_myaction layout; it has no behavior of
 * its own, and every callback is empty.
 */
package com.melneza.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;

import com.android.volley.VolleyError;
import com.melneza.R;
import com.melneza.model.ResultObj;

/***
 * 我的邀约（MyActionActivity 的 Fragment 版本）
 *
 */
public class MyActionFragment extends BaseActivity2 {

	/** 共用的唯一实例：首次调用时创建，之后传入的args被忽略 */
	private static MyActionFragment fg;

	public static MyActionFragment getInstance(Bundle args) {
		if (fg == null) {
			fg = new MyActionFragment();
			fg.setArguments(args);
		}
		return fg;
	}

	@Override
	protected void setContentViewId(LayoutInflater inflater) {
		// The layout is inflated without a parent, so no container applies layout params to its
		// root.
		contentView = inflater.inflate(R.layout.activity_myaction, null);
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initData() {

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
