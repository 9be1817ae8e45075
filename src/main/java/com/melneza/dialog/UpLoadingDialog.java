/*
 * Upload progress dialog made of an animated image and a message, 80% of the screen wide with
 * wrapping height. Touches outside it do not close it. The frame animation starts before the
 * dialog appears and stops before it goes away. Both steps are guarded by isShowing, so repeated
 * calls neither restart the animation nor stop it twice. setMsg works before or after show because
 * the text view is found in the constructor.
 */
package com.melneza.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melneza.R;
import com.melneza.utils.WidgetSizeUtil;

public class UpLoadingDialog extends Dialog {
    private TextView tvMsg;
    private AnimationDrawable animationDrawable;
    public UpLoadingDialog(Context context) {
        super(context, R.style.loading_dialog);
        initViews(context);
    }
    private void initViews(Context context) {
        setContentView(R.layout.dialog_uploading);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // The context must be an Activity for this cast. A screen 1080 pixels wide gives 1080 *
        // 0.8 = 864.
        p.width = (int) (WidgetSizeUtil.getScreenWidth((Activity) context) * 0.8);
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(p);

        ImageView iv = (ImageView) findViewById(R.id.iv_loading);
        tvMsg = (TextView) findViewById(R.id.tv_msg);
        animationDrawable = (AnimationDrawable) iv.getDrawable();
        setCanceledOnTouchOutside(false);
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
