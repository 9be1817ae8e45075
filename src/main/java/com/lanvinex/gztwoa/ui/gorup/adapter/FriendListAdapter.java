/*
 * Binds Friend records into contact rows, reusing row views through a holder kept in the tag. Each
 * row shows the real name if it is non-empty and the nickname otherwise. The avatar is loaded with
 * Glide, with the default contact drawable used both while loading and on failure.
 */
package com.lanvinex.gztwoa.ui.gorup.adapter;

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
import com.melneza.model.Friend;

import java.util.List;

/**
 * 好友列表：头像和名字（有真实姓名用真实姓名，否则用昵称）。
 */
public class FriendListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The caller's list itself is stored, so edits to it show up only after notifyDataSetChanged.
	 */
	private List<Friend> data;
	private LayoutInflater inflater;

	public FriendListAdapter(Context context, List<Friend> data) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_contacts_list_item, null);
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.contactslistitemact_iv_touxiang);
			holder.tv = (TextView) convertView.findViewById(R.id.contactslistitemact_tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Friend item = data.get(position);
		// TextUtils.isEmpty treats null and "" the same, so a friend with a null real name and
		// nickname "abc" shows "abc". If both are empty, the name is blank.
		holder.tv.setText(TextUtils.isEmpty(item.strRealName) ? item.strNickName : item.strRealName);
		// Because placeholder and error use the same drawable, a missing or failed avatar looks
		// the same as one that is still loading.
		Glide.with(mContext).load(item.strAvatar).placeholder(R.drawable.default_contact)
				.error(R.drawable.default_contact).into(holder.iv);
		return convertView;
	}

	private class ViewHolder {
		ImageView iv;
		TextView tv;
	}
}
