/*
 * Binds rows through AppAdapter's getView. When built with TYPE_MY, it also sends clicks on a
 * row's button to the fragment's optionClicked with that row's position.
 */
package com.lanvinex.gztwoa.ui.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melneza.R;
import com.melneza.model.App;
import com.lanvinex.gztwoa.ui.app.AppMainFragment2;

import java.util.List;

/**
 * AppMainFragment2 的应用列表，行同 AppAdapter。“我的应用”（TYPE_MY）行的按钮打开选项对话框（打开 / 权限 / 移除）；
 * “全部应用”（TYPE_ALL）行的按钮只标出是否已有权限，点行本身去申请或打开。
 */
public class AppAdapter2 extends AppAdapter {

	private int nType;
	private AppMainFragment2 fragment;

	public AppAdapter2(Context context, List<App> data, int type, AppMainFragment2 fragment) {
		super(context, data);
		this.nType = type;
		this.fragment = fragment;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new listener is set on every bind, so a recycled row reports the position it shows
		// now, not the one it showed before.
		convertView = super.getView(position, convertView, parent);
		// For any other type no listener is attached here, and the button does nothing on its own.
		if (nType == AppMainFragment2.TYPE_MY) {
			convertView.findViewById(R.id.iv_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fragment.optionClicked(position);
				}
			});
		}
		return convertView;
	}
}
