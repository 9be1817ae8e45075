/*
 * Shows an update prompt whose width is 80% of the screen. setData fills the title with a fixed
 * prefix and the version, and fills the body with the update text. Both buttons report to the one
 * click listener passed to the constructor.
 */
package com.melneza.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.melneza.R;
import com.melneza.utils.WidgetSizeUtil;

public class UpdateDialog extends Dialog {
	private TextView tvTitle; // 标题
	private TextView tvContent; // 内容
	
	private Button btConfirm; // 确定按钮
	private Button btCancel; // 取消按钮

	private View.OnClickListener listener;
	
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

		WindowManager.LayoutParams params = getWindow().getAttributes();
		// The context must be an Activity or this cast throws; for example, a 1080-pixel-wide
		// screen gives an 864-pixel-wide dialog.
		params.width = (int) (WidgetSizeUtil.getScreenWidth((Activity)context) * 0.8);
		getWindow().setAttributes(params);

		btConfirm = (Button) findViewById(R.id.bt_update_now);
		btCancel = (Button) findViewById(R.id.bt_next_time);
		tvTitle = (TextView) findViewById(R.id.tv_update_title);
		tvContent = (TextView) findViewById(R.id.tv_update_content);
		// Confirm and cancel share one listener, so it must tell them apart by view id.
		btConfirm.setOnClickListener(listener);
		btCancel.setOnClickListener(listener);
	}
	
	public void setData(String strVersion, String strUpdateInfo, int nForcedUpdate){
		tvTitle.setText("\ufffd\ufffd\ufffd\ufffd\ufffd\u00b0\u6c7e:"+strVersion);
		tvContent.setText(""+strUpdateInfo);
		
		// Only 1 forces the update: cancel is hidden and the back key can't close the dialog. Any
		// other value restores both.
		if(nForcedUpdate == 1){
			btCancel.setVisibility(View.GONE);
			this.setCancelable(false);
		}
		else{
			btCancel.setVisibility(View.VISIBLE);
			this.setCancelable(true);
		}
	}

	@Override
	public void show() {
		// These guards make a repeated show or dismiss call do nothing instead of calling the base
		// class again.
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

	/**
	 * The tag is only stored for callers; nothing in this class reads it.
	 */
	public int getnTag() {
		return nTag;
	}

	public void setnTag(int nTag) {
		this.nTag = nTag;
	}
}
