/*
 * A modal loading dialog that plays a frame animation beside a message. The constructor inflates
 * the layout and takes the AnimationDrawable from the image. It also sizes the window to 90% of
 * the screen in each direction. show and dismiss start or stop that animation only when visibility
 * really changes, so repeated calls do nothing.
 */
package com.melneza.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melneza.R;
import com.melneza.utils.WidgetSizeUtil;

public class LoadingDialog extends Dialog {
	private AnimationDrawable animationDrawable;
	private TextView tvMsg;

	public LoadingDialog(Context context) {
		super(context, R.style.loading_dialog);
		init(context);
	}

	private void init(Context context) {
		setContentView(R.layout.dialog_loading);
		ImageView img = (ImageView) findViewById(R.id.iv_loading);
		tvMsg = (TextView) findViewById(R.id.tv_msg);
		animationDrawable = (AnimationDrawable) img.getDrawable();
		setCanceledOnTouchOutside(false);
		
		WindowManager.LayoutParams attrs = getWindow().getAttributes();  //获取对话框当前的参数值 
	    // The context must be an Activity for these casts; a 1080 px wide screen gives a width of
	    // 972.
	    attrs.width = (int) (WidgetSizeUtil.getScreenWidth((Activity) context) * 0.9);    //宽度为屏幕宽度的90%
	    attrs.height = (int) (WidgetSizeUtil.getScreenHigh((Activity) context) * 0.9);    //高度为屏幕高度的90%
	    getWindow().setAttributes(attrs); 
	}

	public void setMsg(String strMsg) {
		tvMsg.setText(strMsg);
	}

	public void setMsg(int nMsg) {
		tvMsg.setText(nMsg);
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
