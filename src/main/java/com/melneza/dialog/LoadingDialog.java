/*
 * Loading indicator made of an animated image and a message line, sized to 90% of both screen
 * dimensions. Touches outside it do not close it. The frame animation starts just before the
 * dialog shows and stops just before it is dismissed. Both steps are skipped when the dialog is
 * already in that state, so the animation runs only while the dialog is visible.
 */
package com.melneza.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melneza.R;
import com.melneza.utils.WidgetSizeUtil;

/**
 * 加载中的Dialog
 */

public class LoadingDialog extends Dialog {
    private TextView tvMsg;
    private AnimationDrawable animationDrawable;
    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog);
        init(context);
    }
    private void init(Context context) {
        setContentView(R.layout.dialog_loading);
        ImageView iv = (ImageView) findViewById(R.id.iv_loading);
        tvMsg = (TextView) findViewById(R.id.tv_msg);
        // The image's drawable in the layout must be an AnimationDrawable, or this cast fails.
        animationDrawable = (AnimationDrawable) iv.getDrawable();
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = (int) (WidgetSizeUtil.getScreenWidth((Activity) context) * 0.9); //宽度设置为屏幕的0.9
        // For example, a 1920 pixel tall screen gives a height of 1728; setAttributes then applies
        // both sizes.
        p.height = (int) (WidgetSizeUtil.getScreenHigh((Activity) context) * 0.9); //高度设置为屏幕的0.9
        getWindow().setAttributes(p);
    }
    public void setMsg(String strMsg){
        tvMsg.setText(strMsg);
    }
    public void setMsg(int nMsg){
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
