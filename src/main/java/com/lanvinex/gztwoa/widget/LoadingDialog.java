/*
 * A near-fullscreen progress dialog whose image AnimationDrawable runs only while the dialog
 * shows, with an optional message set through setMsg. The window takes 90% of the screen width and
 * height, e.g. 972 by 1728 on a 1080 by 1920 screen, and outside touches don't close it. The
 * context must be an Activity, and the image's drawable must be an AnimationDrawable or the cast
 * fails.
 */
package com.lanvinex.gztwoa.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melneza.R;
import com.lanvinex.gztwoa.util.WidgetSizeUtil;

public class LoadingDialog extends Dialog {
    private AnimationDrawable animationDrawable;
    private TextView tvMsg;

    public LoadingDialog(Context context) {
		super(context,R.style.loading_dialog);		
		init(context);
	}

	private void init(Context context) {
		setContentView(R.layout.dialog_loading);
		
		ImageView iv = (ImageView) findViewById(R.id.iv_loading);
        tvMsg = (TextView) findViewById(R.id.tv_msg);
		
		animationDrawable = (AnimationDrawable) iv.getDrawable();

        setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.width = (int) (WidgetSizeUtil.getScreenWidth((Activity)context) * 0.9);
        attrs.height = (int) (WidgetSizeUtil.getScreenHigh((Activity)context) * 0.9);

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
		// The isShowing guards keep start and stop paired with real show and dismiss calls.
		if (isShowing()) {
			animationDrawable.stop();
			super.dismiss();
		}
	}
}
