/*
 * Shows the bt_open, bt_remove and bt_jurisdiction buttons, all wired to the listener given at
 * construction, which tells them apart by view id. The listener field must be set before initViews
 * runs, because initViews attaches it. show and dismiss do nothing when the dialog is already in
 * that state.
 */
package com.lanvinex.gztwoa.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.melneza.R;

public class OptionDialog extends Dialog {
	private Button btOpen;
	private Button btRemove;
	private Button btJurisdiction;
	private View.OnClickListener onClickListener;

	public OptionDialog(Context context, View.OnClickListener onClickListener) {
		super(context,R.style.loading_dialog);
		this.onClickListener = onClickListener;
		initViews();
	}

	private void initViews() {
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
