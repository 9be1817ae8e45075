/*
 * Alert dialog that shows the pop-down menu layout and sends each of its three items to a matching
 * callback on the supplied listener, then closes itself. The layout is attached and the click
 * handlers are wired in onCreate, which runs when the dialog is first shown.
 */
package com.melneza.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.melneza.R;
import com.melneza.interfaces.OnClickResultListener;

public class AddConversationDialog extends AlertDialog {
	OnClickResultListener listener;
	Context mContext;
	/**
	 * The public constructor keeps the listener but leaves mContext unset.
	 */
	public AddConversationDialog(Context context, OnClickResultListener listener) {
		super(context);
		this.listener = listener;
	}

	/**
	 * This constructor and the next one store only the context. The listener stays null, so item
	 * clicks neither call back nor dismiss the dialog.
	 */
	protected AddConversationDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	protected AddConversationDialog(Context context, boolean cancelable,
	            DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_popdown);
		findViewById(R.id.item_flick).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClickFlick();
					dismiss();
				}
				
			}
		});
		
		findViewById(R.id.item_addfriend).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClickAddfriend();
					dismiss();
				}
				
			}
		});
		findViewById(R.id.item_groupchat).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClickGroupChat();
					dismiss();
				}
			}
		});
	}
	
	
	
}
