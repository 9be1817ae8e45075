package com.melneza.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.melneza.R;

/**
 * 带帧动画的进度Dialog，布局dialog_loading
 */
public class CustomProgressDialog extends Dialog {
	private TextView tvMsg;
	private AnimationDrawable animationDrawable;

	private CustomProgressDialog(Context context) {
		super(context, R.style.loading_dialog);
		setContentView(R.layout.dialog_loading);
		tvMsg = (TextView) findViewById(R.id.tv_msg);
		animationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.iv_loading)).getDrawable();
		setCanceledOnTouchOutside(false);
	}

	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context);
	}

	public CustomProgressDialog setMessage(String strMessage) {
		tvMsg.setText(strMessage);
		return this;
	}

	@Override
	public void show() {
		if (!isShowing()) {
			animationDrawable.start();
			super.show();
		}
	}

	@Override
	public void dismiss() {
		if (isShowing()) {
			animationDrawable.stop();
			super.dismiss();
		}
	}
}
