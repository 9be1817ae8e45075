package com.melneza.model;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melneza.R;

/**
 * Row view holder that caches an avatar image, a name, message text, an added-friend label and an
 * add button.
 */
public class ContactsListItemViewHolder2 extends ViewHodler {

	public ImageView civHead;
	public TextView tvName;
	public TextView tvMsg;
	public TextView tvAdded;
	public Button btnAdd;

	/**
	 * Call this once with the inflated row before reading any field. Each field stays null until
	 * then, and an id missing from the layout leaves that field null.
	 */
	public void initViewHolder(View convertView) {
		civHead = (ImageView) convertView.findViewById(R.id.contactslistitemact2_iv_touxiang);
		tvName = (TextView) convertView.findViewById(R.id.contactslistitemact2_tv_uername);
		tvMsg = (TextView) convertView.findViewById(R.id.contactslistitemact2_tv_msg);
		tvAdded = (TextView) convertView.findViewById(R.id.contactslistitemact2_tv_addedfriend);
		btnAdd = (Button) convertView.findViewById(R.id.contactslistitemact2_btn_addfriend);
	}

}
