/*
 * Wraps LoadingDialog behind a static factory with a private constructor. Its setMessage forwards
 * to setMsg and returns the dialog so calls can be chained.
 */
package com.melneza.dialog;

import android.content.Context;

import com.melneza.customview.LoadingDialog;

/**
 * 带帧动画的进度Dialog：DialogHelperNewInstance 创建的 LoadingDialog
 */
public class CustomProgressDialog extends LoadingDialog {

	private CustomProgressDialog(Context context) {
		super(context);
	}

	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context);
	}

	public CustomProgressDialog setMessage(String strMessage) {
		setMsg(strMessage);
		return this;
	}
}
