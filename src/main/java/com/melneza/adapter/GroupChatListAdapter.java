/*
 * Renders a mixed list of Organization items as league category headers and group-chat rows.
 * getView checks each item's runtime type. A LeagueCategory inflates a header layout with its
 * category text. MemberChat and LeagueChat items inflate the same row layout, with a fixed group
 * icon, the cluster name and a line giving the creator and member count. Every row is freshly
 * inflated, and CustomFont then runs over the whole row.
 */
package com.melneza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melneza.R;
import com.melneza.model.LeagueCategory;
import com.melneza.model.LeagueChat;
import com.melneza.model.MemberChat;
import com.melneza.model.Organization;
import com.melneza.utils.CustomFont;

import java.util.List;

public class GroupChatListAdapter extends BaseAdapter {
	List<Organization> list;
	private Context context;
	private LayoutInflater inflater;

	public GroupChatListAdapter(Context context, List<Organization> leagueList) {
		list = leagueList;
		this.context = context;
		inflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The list passed to the constructor must be non-null, since size() is called on it with
		// no check.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The passed convertView is replaced by a newly inflated layout, so a header never
		// receives a recycled chat row and a chat row never receives a recycled header.
		if (list.get(position)instanceof LeagueCategory) {
			LeagueCategory category= (LeagueCategory) list.get(position);
			convertView = inflater.inflate(R.layout.activity_contacts_list_item4, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.tv = (TextView) convertView.findViewById(R.id.contactslistitem4_tv);
			convertView.setTag(viewHolder);
			viewHolder.tv.setText(category.category);
			convertView.setTag(viewHolder);
			
		} else if(list.get(position)instanceof MemberChat){
			MemberChat memberChat= (MemberChat) list.get(position);
			convertView = inflater.inflate(R.layout.activity_contacts_cadrelist_item, null);
			ViewHolder1 viewHolder1 = new ViewHolder1();
			viewHolder1.iv = (ImageView) convertView.findViewById(R.id.contactslistitemact_iv_touxiang);
			viewHolder1.tv = (TextView) convertView.findViewById(R.id.contactslistitemact_tv_name);
			viewHolder1.owner = (TextView) convertView.findViewById(R.id.contactslistitemact_tv_role);
			viewHolder1.arr = (ImageView) convertView.findViewById(R.id.arr);

			
			viewHolder1.tv.setText(memberChat.strClusterName);
			viewHolder1.iv.setImageResource(R.drawable.tuan);
			// The cluster id and name are copied into the tag holder, so code that has only the
			// row view can read them through getTag().
			viewHolder1.nClusterID = memberChat.nClusterID;
			viewHolder1.strClusterName = memberChat.strClusterName;
			// The role line gives the creator name and then nMemberNums, so a cluster with 8
			// members shows its creator's name followed by 8.
			viewHolder1.owner.setText("发起人    " + memberChat.strCreatorName + "      共有" + memberChat.nMemberNums + "人");
			convertView.setTag(viewHolder1);
		}else if(list.get(position)instanceof LeagueChat){
			LeagueChat leagueChat= (LeagueChat) list.get(position);
			convertView = inflater.inflate(R.layout.activity_contacts_cadrelist_item, null);
			ViewHolder1 viewHolder1 = new ViewHolder1();
			viewHolder1.iv = (ImageView) convertView.findViewById(R.id.contactslistitemact_iv_touxiang);
			viewHolder1.tv = (TextView) convertView.findViewById(R.id.contactslistitemact_tv_name);
			viewHolder1.owner = (TextView) convertView.findViewById(R.id.contactslistitemact_tv_role);
			viewHolder1.arr = (ImageView) convertView.findViewById(R.id.arr);

			
			viewHolder1.tv.setText(leagueChat.strClusterName);
			viewHolder1.iv.setImageResource(R.drawable.tuan);
			viewHolder1.nClusterID = leagueChat.nClusterID;
			viewHolder1.strClusterName = leagueChat.strClusterName;
			viewHolder1.owner.setText("发起人    " + leagueChat.strCreatorName + "      共有" + leagueChat.nMemberNums + "人");
			convertView.setTag(viewHolder1);
		}
		// Runs on whichever row was built, headers and chat rows alike.
		CustomFont.setCustomFont(context, convertView);
		return convertView;
	}


	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Header holder, with only the category text view.
	 */
	public class ViewHolder {
		public TextView tv;
	}

	/**
	 * Row holder shared by both chat item types; getView fills only iv, tv, arr, owner, nClusterID
	 * and strClusterName.
	 */
	public class ViewHolder1 {
		public ImageView iv;
		public TextView tv;
		public ImageView arr;
		public TextView owner;
		public int nClusterID;
		public String strClusterName;
		public int nClusterType;
		public String strCreateTime;
		public int nCreator;
		public int nMemberNums;
	}

}
