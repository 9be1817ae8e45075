/*
 * View holder that keeps a text view and a separate clickable view for one row.
 */
package com.melneza.model;

import android.view.View;
import android.widget.TextView;

public class CategoryViewHolder extends ViewHodler{
	public TextView tv;
	public View click;
}
