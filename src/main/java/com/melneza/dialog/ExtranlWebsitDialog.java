/*
 * Notice dialog shown before going to an external website. setNotice fills the message text, and
 * the cancel and confirm buttons both report to the one listener passed in. Layout, sizing and
 * view lookup all happen in the constructor, so setNotice works before show. Repeated show or
 * dismiss calls are ignored when the dialog is already in that state.
 */
package com.melneza.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.melneza.R;
import com.melneza.utils.WidgetSizeUtil;

/**
 * 进入外部网站消息提示dialog
 */

public class ExtranlWebsitDialog extends Dialog {
    private TextView tvNotice;

    public ExtranlWebsitDialog(Context context, View.OnClickListener onClickListener) {
        super(context, R.style.loading_dialog);
        initViews(context,onClickListener);

    }
    private void initViews(Context context, View.OnClickListener onClickListener){
        setContentView(R.layout.dialog_external_website);
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        // The context must be an Activity for this cast. A screen 720 pixels wide gives 720 * 0.8
        // = 576, and the height wraps the content.
        p.width = (int) (WidgetSizeUtil.getScreenWidth((Activity) context) * 0.8); //宽度设置为屏幕的0.8
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT; //高度自适应内容
        tvNotice = (TextView) findViewById(R.id.tv_notice_content);
        Button btCancel = (Button) findViewById(R.id.bt_cancel);
        btCancel.setOnClickListener(onClickListener);
        Button btConfirm = (Button) findViewById(R.id.bt_confirm);
        btConfirm.setOnClickListener(onClickListener);
    }

    public void setNotice(String strContent){
        tvNotice.setText(strContent);
    }
    public void setNotice(int nContent){
        tvNotice.setText(nContent);
    }

    @Override
    public void show() {
        if (!isShowing()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
        }
    }
}
