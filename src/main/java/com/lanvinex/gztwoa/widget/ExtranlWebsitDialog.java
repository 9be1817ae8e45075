/*
 * A confirmation dialog with a notice text and cancel and confirm buttons, whose clicks all go to
 * one caller-supplied listener. The window is 80% of the screen width with wrapped height, and the
 * context must be an Activity. show and dismiss do nothing when the dialog is already in that
 * state.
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

public class ExtranlWebsitDialog extends Dialog {

	private TextView tvNotice;

    public ExtranlWebsitDialog(Context context, View.OnClickListener onClickListener) {
		super(context,R.style.loading_dialog);
		initViews(context,onClickListener);
	}

	private void initViews(Context context, View.OnClickListener onClickListener) {
		setContentView(R.layout.dialog_external_website);
		
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.width = (int) (WidgetSizeUtil.getScreenWidth((Activity)context) * 0.8);
		attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;

        tvNotice = (TextView) findViewById(R.id.tv_notice_content);

		Button bt = (Button) findViewById(R.id.bt_cancel);
		bt.setOnClickListener(onClickListener);

		bt = (Button) findViewById(R.id.bt_confirm);
		bt.setOnClickListener(onClickListener);
	}

    /**
     * tvNotice is found in initViews, which the constructor runs, so both overloads work any time
     * after construction. The int form takes a string resource id.
     */
    public void setNotice(String strContent) {
        tvNotice.setText(strContent);
    }

    public void setNotice(int nContent) {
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
