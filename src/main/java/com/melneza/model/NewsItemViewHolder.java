package com.melneza.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melneza.R;

/**
 * Row view holder for a news item: an image, a title, a date, a read-all view, a body and a
 * timestamp.
 */
public class NewsItemViewHolder extends ViewHodler {
	public ImageView image;
	public TextView title;
	public TextView date;
	public View readall;
	public TextView body;
	public TextView timestamp;

	/**
	 * Call this with the inflated row before reading any field. An id missing from the layout
	 * leaves that field null.
	 */
	public void initViewHolder(View convertView) {
		image = (ImageView) convertView.findViewById(R.id.subnews_image);
		title = (TextView) convertView.findViewById(R.id.subnews_title);
		date = (TextView) convertView.findViewById(R.id.subnews_date);
		// Kept as a plain View with no cast, so any widget type works for this id.
		readall = convertView.findViewById(R.id.subnews_readall);
		body = (TextView) convertView.findViewById(R.id.subnews_body);
		timestamp = (TextView) convertView.findViewById(R.id.subnews_timestamp);

	}

}
