/*
 * An update prompt with a title, release notes and two buttons that share one caller-supplied
 * listener. The caller fills it with setData, whose forced flag hides the cancel button and blocks
 * cancellation. setnTag attaches an int the listener can read back. The window is 80% of the
 * screen width, and the kept context must be an Activity. show and dismiss do nothing when the
 * dialog is already in that state.
 */
package com.lanvinex.gztwoa.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.melneza.R;
import com.lanvinex.gztwoa.util.WidgetSizeUtil;

public class UpdateDialog extends Dialog {
    private View.OnClickListener listener;
    private TextView tvTitle;
    private TextView tvContent;
    private Button btConfirm;
    private Button btCancel;
    private Context context;
    private int nTag;

    public UpdateDialog(Context context, View.OnClickListener listener) {
        super(context, R.style.loading_dialog);
        this.listener = listener;
        this.context = context;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_update);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.width = (int) (WidgetSizeUtil.getScreenWidth((Activity) context) * 0.8);
        getWindow().setAttributes(attrs);

        btConfirm = (Button) findViewById(R.id.bt_update_now);
        btCancel = (Button) findViewById(R.id.bt_next_time);

        tvTitle = (TextView) findViewById(R.id.tv_update_title);
        tvContent = (TextView) findViewById(R.id.tv_update_content);

        btConfirm.setOnClickListener(listener);
        btCancel.setOnClickListener(listener);
    }

    public void setData(String strVersion, String strUpdateInfo,int nForcedUpdate) {
        tvTitle.setText("\ufffd\ufffd\ufffd\ufffd\ufffd\u00b0\u6c7e:" + strVersion);
        // Appending "" makes a null update text show as the word null instead of passing null to
        // setText.
        tvContent.setText(strUpdateInfo + "");
        // 1 forces the update: no cancel button and the dialog can't be dismissed
        if (nForcedUpdate == 1) {
            btCancel.setVisibility(View.GONE);
            setCancelable(false);
        } else {
            btCancel.setVisibility(View.VISIBLE);
            setCancelable(true);
        }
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

    public int getnTag() {
        return nTag;
    }

    public void setnTag(int nTag) {
        this.nTag = nTag;
    }
}
