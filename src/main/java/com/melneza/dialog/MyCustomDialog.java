/*
 * Message dialog that is configured before it is shown. The setters and the show...(action)
 * methods only store text, actions and a button-mode flag. onCreate, which runs on the first show,
 * copies them into the views. onClick runs the matching stored action and then cancels the dialog.
 * The caller must set the content view before showing, because onCreate looks up views without
 * setting a layout itself.
 */
package com.melneza.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.melneza.R;

public class MyCustomDialog extends Dialog implements View.OnClickListener {
	
	private TextView tvContent;
	private TextView tvNegativeButton;
	private TextView tvPositiveButton;
	private TextView tvDevideLine;
	private TextView tvTitle;
	private String mContent;
	private String mNegativeText;
	private String mPositiveText;
	private String mTitle;
	private IDialogAction mPositiveAction;
	private IDialogAction mNegativeAction;
	/**
	 * If more than one flag is set, onCreate applies positive-only first, then negative-only, then
	 * both. With none set, the layout's own button visibility is kept.
	 */
	private boolean mShowPositiveOnly = false;
	private boolean mShowNegativeOnly = false;
	private boolean mShowPositiveAndNegative = false;
	public MyCustomDialog(Context context) {
		super(context);
	}
	public MyCustomDialog(Context context, int theme) {
		super(context, theme);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tvContent = (TextView) findViewById(R.id.customdialogact_tv_content);
		tvNegativeButton = (TextView) findViewById(R.id.customdialogact_tv_negative);
		tvPositiveButton = (TextView) findViewById(R.id.customdialogact_tv_positive);
		tvDevideLine = (TextView) findViewById(R.id.customdialogact_tv_divide);
		// mTitle must be set before show, since both checks call equals on it. The version-update
		// title left-aligns the content text.
		if(mTitle.equals("版本更新")){//版本更新的时候字体左对齐
			tvContent.setGravity(Gravity.LEFT);
		}
		tvTitle = (TextView) findViewById(R.id.customdialogact_tv_title);
		tvContent.setText(mContent);
		tvNegativeButton.setText(mNegativeText);
		tvPositiveButton.setText(mPositiveText);
		// An empty title keeps whatever title text the layout defines.
		if (!mTitle.equals("")) {
			tvTitle.setText(mTitle);
		}
		tvNegativeButton.setOnClickListener(this);
		tvPositiveButton.setOnClickListener(this);
		if (mShowPositiveOnly) {
			showPositiveButtonOnly();
		} else if (mShowNegativeOnly) {
			showNegativeButtonOnly();
		} else if (mShowPositiveAndNegative) {
			showNegativeAndPositiveButton();
		}
	}
	public void setMessageContent(String msgContent) {
		mContent = msgContent;
	}
	
	/**
	 * A String argument selects this overload rather than Dialog.setTitle(CharSequence), so the
	 * title is only stored for onCreate.
	 */
	public void setTitle(String title) {
		mTitle = title;
	}
	public void setNegativeText(String negativeString) {
		mNegativeText = negativeString;
	}
	public void setPositiveText(String positiveString) {
		mPositiveText = positiveString;
	}
	private void showNegativeButtonOnly() {
		tvNegativeButton.setVisibility(View.VISIBLE);
		tvDevideLine.setVisibility(View.GONE);
		tvPositiveButton.setVisibility(View.GONE);
	}
	private void showPositiveButtonOnly() {
		tvNegativeButton.setVisibility(View.GONE);
		tvDevideLine.setVisibility(View.GONE);
		tvPositiveButton.setVisibility(View.VISIBLE);
	}
	private void showNegativeAndPositiveButton() {
		tvNegativeButton.setVisibility(View.VISIBLE);
		tvDevideLine.setVisibility(View.VISIBLE);
		tvPositiveButton.setVisibility(View.VISIBLE);
	}
	public void showNegativeButtonOnly(IDialogAction negativeAction) {
		mShowNegativeOnly = true;
		mNegativeAction = negativeAction;
	}
	public void showPositiveButtonOnly(IDialogAction positiveAction) {
		mShowPositiveOnly = true;
		mPositiveAction = positiveAction;
	}
	public void showNegativeAndPositiveButton(IDialogAction positiveAction, IDialogAction negativeAction) {
		mShowPositiveAndNegative = true;
		mPositiveAction = positiveAction;
		mNegativeAction = negativeAction;
	}
	@Override
	public void onClick(View v) {
		if (v == tvPositiveButton) {
			if (mPositiveAction != null) 
				mPositiveAction.action();
		} else if (v == tvNegativeButton) {
			if (mNegativeAction != null) 
				mNegativeAction.action();
		}
		// Both buttons close the dialog after their action, whether or not an action was given.
		cancel();
	}
}
