/*
 * Lists the R.array.political strings in a ListView and forwards item clicks to a caller-supplied
 * listener, whose position argument indexes into that array. The strings and the inflater are
 * loaded before the adapter is attached, because the adapter reads both. The window is 80% of the
 * screen width with wrapped height, and the context must be an Activity.
 */
package com.lanvinex.gztwoa.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melneza.R;
import com.lanvinex.gztwoa.util.WidgetSizeUtil;

public class PoliticalSelectDialog extends Dialog {
	private LayoutInflater inflater;
	private AdapterView.OnItemClickListener itemClickListener;
	private ListView lv;
	private String[] arrays;

	public PoliticalSelectDialog(Context context, AdapterView.OnItemClickListener itemClickListener) {
		super(context,R.style.loading_dialog);
		this.itemClickListener = itemClickListener;
		initViews(context);
	}

	private void initViews(Context context) {
		inflater = LayoutInflater.from(context);
		arrays=context.getResources().getStringArray(R.array.political);
		setContentView(R.layout.dialog_political_list);

		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.width = (int) (WidgetSizeUtil.getScreenWidth((Activity)context) * 0.8);
		attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;

		lv = (ListView) findViewById(R.id.lv);
		lv.setAdapter(new ListAdatper());
		lv.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Replaces the listener after construction. It updates both the field and the ListView,
	 * because the ListView keeps its own reference.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
		this.itemClickListener=itemClickListener;
		lv.setOnItemClickListener(itemClickListener);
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

	private class ListAdatper extends BaseAdapter {

		@Override
		public int getCount() {
			// Without an array getCount is 0, so getView, which indexes arrays without a check, is
			// never asked for rows.
			return arrays != null ? arrays.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return arrays != null ? arrays[position] : "";
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows reuse the TextView stored in their tag instead of looking it up again.
			// New rows are inflated without a parent.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_political, null);
				holder.tv = (TextView) convertView.findViewById(R.id.tv_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

            holder.tv.setText(arrays[position]);

			return convertView;
		}

		private class ViewHolder {
			TextView tv;
		}
	}
}
