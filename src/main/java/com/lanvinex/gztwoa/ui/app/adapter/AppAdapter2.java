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
import com.lanvinex.gztwoa.ui.app.AppMainFragment2;

import java.util.List;

/**
 * AppMainFragment2 的应用列表。“我的应用”（TYPE_MY）行的按钮打开选项对话框（打开 / 权限 / 移除）；
 * “全部应用”（TYPE_ALL）行的按钮只标出是否已有权限，点行本身去申请或打开。
 */
public class AppAdapter2 extends BaseAdapter {

	private Context mContext;
	private List<App> data;
	private int nType;
	private AppMainFragment2 fragment;
	private LayoutInflater inflater;

	public AppAdapter2(Context context, List<App> data, int type, AppMainFragment2 fragment) {
		this.mContext = context;
		this.data = data;
		this.nType = type;
		this.fragment = fragment;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_allapp_list, null);
			holder = new ViewHolder();
			holder.btn = (ImageView) convertView.findViewById(R.id.iv_btn);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
			if (nType == AppMainFragment2.TYPE_MY) {
				holder.btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 点击时读取当前绑定的位置，复用的行也指向正确的应用
						fragment.optionClicked(holder.position);
					}
				});
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.position = position;
		App item = data.get(position);
		holder.tvName.setText(item.strName);
		holder.tvDesc.setText(item.strDesc);
		Glide.with(mContext).load(item.strImgUrl).placeholder(R.drawable.subscriptions)
				.error(R.drawable.subscriptions).into(holder.iv);
		holder.btn.setImageResource(TextUtils.isEmpty(item.strMyPrivilege) ? R.drawable.accept : R.drawable.remove);
		return convertView;
	}

	private class ViewHolder {
		ImageView btn, iv;
		TextView tvName, tvDesc;
		int position;
	}
}
