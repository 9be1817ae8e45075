/*
 * Exit confirmation dialog whose cancel and confirm buttons share the one click listener passed
 * in. The listener receives the clicked view to tell the buttons apart. The width is set to 80% of
 * the screen with height wrapping the content. Show and dismiss do nothing when the dialog is
 * already in that state.
 */
package com.melneza.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.melneza.R;
import com.melneza.utils.WidgetSizeUtil;

public class ExitDialog extends Dialog {

    public ExitDialog(Context context,View.OnClickListener onClickListener) {
        super(context, R.style.loading_dialog);
        initViews(context,onClickListener);

    }
    private void initViews(Context context, View.OnClickListener onClickListener){
        setContentView(R.layout.dialog_exit);
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        // The context must be an Activity for this cast. On a screen 1080 pixels wide the width is
        // 1080 * 0.8 = 864.
        p.width = (int) (WidgetSizeUtil.getScreenWidth((Activity) context) * 0.8); //宽度设置为屏幕的0.8
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT; //高度自适应内容
        Button btCancel = (Button) findViewById(R.id.bt_exit_cancel);
        btCancel.setOnClickListener(onClickListener);
        Button btExit = (Button) findViewById(R.id.bt_exit_confirm);
        btExit.setOnClickListener(onClickListener);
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
