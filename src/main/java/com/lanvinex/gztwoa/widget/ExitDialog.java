/*
 * A dialog with cancel and confirm buttons that both report to one caller-supplied listener, which
 * tells them apart by view id. The window is 80% of the screen width (864 px on a 1080 px screen)
 * and its height wraps the content. The context must be an Activity because of the cast. show and
 * dismiss do nothing when the dialog is already in that state.
 */
package com.lanvinex.gztwoa.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.melneza.R;
import com.lanvinex.gztwoa.util.WidgetSizeUtil;

public class ExitDialog extends Dialog {

	public ExitDialog(Context context, View.OnClickListener onClickListener) {
		super(context,R.style.loading_dialog);
		initViews(context,onClickListener);
	}

	private void initViews(Context context, View.OnClickListener onClickListener) {
		setContentView(R.layout.dialog_exit);
		
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.width = (int) (WidgetSizeUtil.getScreenWidth((Activity)context) * 0.8);
		attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;

		Button bt = (Button) findViewById(R.id.bt_exit_cancel);
		bt.setOnClickListener(onClickListener);

		bt = (Button) findViewById(R.id.bt_exit_confirm);
		bt.setOnClickListener(onClickListener);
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
