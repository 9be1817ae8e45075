/*
 * Holds the avatar image, three text views and a clickable view of one list row.
 */
package com.melneza.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class SubViewHolder extends ViewHodler {
	
	public ImageView civHead;
	public TextView tvName;
	public TextView tvMsg;
	public TextView tvTime;
	public View click;

}
