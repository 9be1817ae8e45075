/*
 * Shows a one-level pick list in the row layout shared with the area picker, with a check on the
 * row whose id equals the id given to the constructor. The selected id cannot be changed after
 * construction, so showing a different selection takes a new adapter.
 */
package com.lanvinex.gztwoa.ui.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melneza.R;
import com.melneza.model.OneLevel;

import java.util.List;

/**
 * 单级选项列表（民族、学历），勾选 id 等于 nSelectedID 的一行。单级选项没有下级，不显示箭头。
 */
public class OneLevelAdapter extends BaseAdapter {

	private Context mContext;
	private List<OneLevel> data;
	private LayoutInflater inflater;
	/**
	 * Compared with each item's getId(); if no item has this id, no row is checked.
	 */
	private int nSelectedID = 0;

	public OneLevelAdapter(Context context, List<OneLevel> data, int nSelectedID) {
		super();
		this.mContext = context;
		this.data = data;
		this.inflater = LayoutInflater.from(mContext);
		this.nSelectedID = nSelectedID;
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data != null ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_area, null);
			holder.ivSelected = (ImageView) convertView.findViewById(R.id.iv_select);
			holder.tv = (TextView) convertView.findViewById(R.id.tv_name);
			// The arrow is hidden once, at inflation. Recycled rows come back with it still hidden
			// because nothing in getView shows it again.
			convertView.findViewById(R.id.iv_more).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OneLevel item = data.get(position);
		// INVISIBLE rather than GONE keeps the check's space in the row, so the layout does not
		// shift when the check moves to another row.
		holder.ivSelected.setVisibility(item.getId() == nSelectedID ? View.VISIBLE : View.INVISIBLE);
		holder.tv.setText(item.getName());
		return convertView;
	}

	private class ViewHolder {
		ImageView ivSelected;
		TextView tv;
	}
}
