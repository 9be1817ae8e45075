/*
 * Backs a list of App rows, keeping a holder in each row's tag so findViewById runs only when a
 * row is first inflated. getView sets the name and description and loads the icon with Glide,
 * using one drawable for both placeholder and error. The button image depends on whether
 * strMyPrivilege is empty. AppAdapter2 builds on the same row binding.
 */
package com.lanvinex.gztwoa.ui.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melneza.R;
import com.melneza.model.App;

import java.util.List;

/**
 * AppListFragment 的应用列表：图标、名称、简介；已有权限的应用显示“移除”标记，否则显示“添加”标记。
 */
public class AppAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The caller's list itself is stored, so changes to it show up only after
	 * notifyDataSetChanged.
	 */
	private List<App> data;
	private LayoutInflater inflater;

	public AppAdapter(Context context, List<App> data) {
		this.mContext = context;
		this.data = data;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are simply positions, so they do not stay attached to an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating with a null parent drops the layout_* attributes of the row's root
			// element; the list gives the row default layout params instead.
			convertView = inflater.inflate(R.layout.item_allapp_list, null);
			holder = new ViewHolder();
			holder.btn = (ImageView) convertView.findViewById(R.id.iv_btn);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		App item = data.get(position);
		holder.tvName.setText(item.strName);
		holder.tvDesc.setText(item.strDesc);
		// Glide cancels an earlier load into the same recycled ImageView, so a reused row does not
		// end up showing the icon of the app it held before.
		Glide.with(mContext).load(item.strImgUrl).placeholder(R.drawable.subscriptions)
				.error(R.drawable.subscriptions).into(holder.iv);
		// A null or empty strMyPrivilege shows the accept image; any other value shows the remove
		// image.
		holder.btn.setImageResource(TextUtils.isEmpty(item.strMyPrivilege) ? R.drawable.accept : R.drawable.remove);
		return convertView;
	}

	private class ViewHolder {
		ImageView btn, iv;
		TextView tvName, tvDesc;
	}
}
