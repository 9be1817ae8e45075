/*
 * Options dialog with open, remove and jurisdiction buttons, all of which send clicks to the
 * single listener given at construction. Show and dismiss act only when the visibility actually
 * changes.
 */
package com.melneza.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.melneza.R;

public class OptionDialog extends Dialog {
    private View.OnClickListener onClickListener;
    private Button btRemove,btJurisdiction,btOpen;

    public OptionDialog(Context context, View.OnClickListener onClickListener) {
        super(context, R.style.loading_dialog);
        // Assigned before initViews so the buttons receive this listener rather than null.
        this.onClickListener = onClickListener;
        initViews();

    }
    private void initViews(){
        setContentView(R.layout.dialog_option);
        btOpen = (Button) findViewById(R.id.bt_open);
        btRemove = (Button) findViewById(R.id.bt_remove);
        btJurisdiction = (Button) findViewById(R.id.bt_jurisdiction);
        btRemove.setOnClickListener(onClickListener);
        btJurisdiction.setOnClickListener(onClickListener);
        btOpen.setOnClickListener(onClickListener);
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
