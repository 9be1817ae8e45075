/*
 * Holds toast helpers and two ways to run the custom progress dialog. showProgressDialog builds a
 * new dialog on each call and returns it for cancelProgressDialog. setCreatDialog, show and cancel
 * reuse one stored dialog instead.
 */
package com.melneza.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class DialogHelperNewInstance{

	private boolean mDebug = false;
	CustomProgressDialog cgDialog;
	
	/**
	 * Must run before show, which uses cgDialog without a null check.
	 */
	public void setCreatDialog(Context c){
		cgDialog = CustomProgressDialog.createDialog(c);
	}
	/**
	 * 直接Toast和Dialog的执行
	 * @param context
	 * @param msg
	 */
	public void showToastLong(Context context, String msg) {
		// Toasts appear only while mDebug is false.
		if (!mDebug) {
			Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	/**
	 * 直接Toast和Dialog的执行
	 * @param context
	 * @param msg
	 */
	public void showToastShort(Context context, String msg) {
		if (!mDebug) {
			Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	
	public CustomProgressDialog showProgressDialog(Context context, String msgContent,
			DialogInterface.OnCancelListener onCancelListener) {
		CustomProgressDialog pgDialog =  CustomProgressDialog.createDialog(context);
		pgDialog.setMessage(msgContent);
		pgDialog.show();
		return pgDialog;
	}
	
	/**
	 * 取消一个Dialog的执行
	 * @param pgDialog
	 */
	public void cancelProgressDialog(CustomProgressDialog pgDialog) {
		// A null dialog or one that is already hidden is skipped, so calling this twice is
		// harmless.
		if (pgDialog != null && pgDialog.isShowing()) {
			pgDialog.dismiss();
		}
	}
	
	public CustomProgressDialog show( String msgContent,
			DialogInterface.OnCancelListener onCancelListener) {
		cgDialog.setMessage(msgContent);
		cgDialog.show();
		return cgDialog;
	}
	
	/**
	 * 取消一个Dialog的执行
	 */
	public void cancel() {
		if (cgDialog != null && cgDialog.isShowing()) {
			cgDialog.dismiss();
		}
	}
}
