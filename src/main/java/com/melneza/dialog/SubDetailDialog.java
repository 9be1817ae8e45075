/*
 * Action sheet with share, report and cancel buttons, all sent to the single listener given at
 * construction, which tells them apart by the clicked view. The layout is set and the listeners
 * attached in the constructor, before any show. Show and dismiss are ignored when the dialog is
 * already shown or hidden.
 */
package com.melneza.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.melneza.R;

public class SubDetailDialog extends Dialog {
    private View.OnClickListener onClickListener;
    private Button btShare, btReport, btCancel;

    public SubDetailDialog(Context context, View.OnClickListener onClickListener) {
        super(context, R.style.loading_dialog);
        this.onClickListener = onClickListener;
        initViews();

    }

    private void initViews() {
        setContentView(R.layout.dialog_subdetail);
        btShare = (Button) findViewById(R.id.btn_subscribe_share);
        btReport = (Button) findViewById(R.id.btn_subscribe_report);
        btCancel = (Button) findViewById(R.id.btn_subscribe_cancel);
        btReport.setOnClickListener(onClickListener);
        btCancel.setOnClickListener(onClickListener);
        btShare.setOnClickListener(onClickListener);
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
