/*
 * An upload progress dialog whose AnimationDrawable starts when it is shown and stops when it is
 * dismissed, with a message set through setMsg. Its window is 80% of the screen width with wrapped
 * height, and outside touches don't close it. The context must be an Activity, and the image's
 * drawable must be an AnimationDrawable. The isShowing guards keep start and stop matched to real
 * show and dismiss calls.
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

public class UpLoadingDialog extends Dialog {
    private AnimationDrawable animationDrawable;
    private TextView tvMsg;

    public UpLoadingDialog(Context context) {
        super(context, R.style.loading_dialog);
        initViews(context);
    }

    private void initViews(Context context) {
        setContentView(R.layout.dialog_uploading);

        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.width = (int) (WidgetSizeUtil.getScreenWidth((Activity) context) * 0.8);
        attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;

        getWindow().setAttributes(attrs);

        ImageView iv = (ImageView) findViewById(R.id.iv_loading);
        tvMsg = (TextView) findViewById(R.id.tv_msg);
        animationDrawable = (AnimationDrawable) iv.getDrawable();

        setCanceledOnTouchOutside(false);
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
