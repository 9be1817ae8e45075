/*
 * Declares the three setup steps, views, listeners and data, that subclasses must implement.
 */
package com.lanvinex.gztwoa.ui.base;

import android.app.Activity;

public abstract class BaseActivity extends Activity {

	/**
	 * 
	 * 初始化控件
	 */
	protected abstract void initViews();

	/**
	 * 设置事件
	 */
	protected abstract void setListener();

	/**
	 * 
	 * 初始化数据
	 */
	protected abstract void initData();
}
