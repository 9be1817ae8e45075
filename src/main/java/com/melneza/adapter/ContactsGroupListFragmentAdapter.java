/*
 * Shows a mixed contacts list of organizations, people and category headers, all held as one
 * Organization list. getView checks the runtime type of each element in a fixed order and inflates
 * a fresh row layout for it. It fills the name, the icon or avatar and the role, then stores a
 * holder carrying the element's ids on the row's tag. League, Agency and Subordinate share the
 * group layout with an arrow, person entries share the cadre layout with a role line, and
 * LeagueCategory uses a header layout. No state is kept beyond the list and context passed to the
 * constructor.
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
import com.melneza.model.Agency;
import com.melneza.model.League;
import com.melneza.model.LeagueCadre;
import com.melneza.model.LeagueCategory;
import com.melneza.model.LeagueMember;
import com.melneza.model.Organization;
import com.melneza.model.Subordinate;
import com.melneza.model.SubordinateMember;
import com.melneza.utils.CustomFont;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ContactsGroupListFragmentAdapter extends BaseAdapter {
	/**
	 * The caller's list is kept as given, not copied, so later changes to it show after
	 * notifyDataSetChanged.
	 */
	List<Organization> list;
	private LayoutInflater inflater;
	private Context context;

	public ContactsGroupListFragmentAdapter(Context context, List<Organization> leagueList) {
		super();
		list = leagueList;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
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
		// Type checks run in this order and the first match wins; each branch inflates a new view
		// and ignores convertView, and if no branch matches, the incoming convertView is returned
		// as it is.
		if (list.get(position) instanceof League) {// 团组织
			convertView = inflater.inflate(
					R.layout.activity_contacts_grouplist_item, null);
			ViewHolder2 viewHolder2 = new ViewHolder2();
			viewHolder2.iv = (ImageView) convertView
					.findViewById(R.id.contactslistitemact_iv_touxiang);
			viewHolder2.tv = (TextView) convertView
					.findViewById(R.id.contactslistitemact_tv_name);
			viewHolder2.arr=(ImageView) convertView
					.findViewById(R.id.arr);
			League league = (League) list.get(position);
			viewHolder2.tv.setText(league.strLeagueName);
			viewHolder2.iv.setImageResource(R.drawable.tuan);
			// The league with nLeagueID 1 shows no arrow; every other league shows one.
			if(league.nLeagueID==1)
				viewHolder2.arr.setVisibility(View.GONE);
			else
				viewHolder2.arr.setVisibility(View.VISIBLE);
			// League ids and name go on the tag so code holding the row view can tell which league
			// it shows.
			viewHolder2.nFid=league.nFid;
			viewHolder2.strLeagueCode=league.strLeagueCode;
			viewHolder2.nLeagueID=league.nLeagueID;
			viewHolder2.nLeagueBranch=league.nLeagueBranch;
			viewHolder2.strLeagueName=league.strLeagueName;
			convertView.setTag(viewHolder2);
		} else if (list.get(position) instanceof LeagueCadre) {// 团干部
			convertView = inflater.inflate(
					R.layout.activity_contacts_cadrelist_item, null);
			ViewHolder1 viewHolder1 = new ViewHolder1();
			viewHolder1.iv = (ImageView) convertView
					.findViewById(R.id.contactslistitemact_iv_touxiang);
			viewHolder1.tv = (TextView) convertView
					.findViewById(R.id.contactslistitemact_tv_name);
			viewHolder1.role = (TextView) convertView
					.findViewById(R.id.contactslistitemact_tv_role);
			viewHolder1.arr=(ImageView) convertView
					.findViewById(R.id.arr);
			LeagueCadre leagueCadre = (LeagueCadre) list.get(position);
			viewHolder1.tv.setText(leagueCadre.strRealName);
			// Picasso fetches a non-empty avatar and shows the default contact image while loading
			// and on error; a null or empty avatar shows that image directly.
			if (leagueCadre.strAvatar != null
					&& !leagueCadre.strAvatar.isEmpty()) {
				Picasso.with(context)
						.load(leagueCadre.strAvatar)
						.placeholder(R.drawable.default_contact)
						.error(R.drawable.default_contact)
						.into(viewHolder1.iv);
			}
			else{
				viewHolder1.iv.setImageResource(R.drawable.default_contact);
			}
			// The role line joins league name and role with no separator, e.g. "X" and "Y" show as
			// "XY".
			viewHolder1.role.setText(leagueCadre.strLeagueName
					+ leagueCadre.strRoleCN);
			viewHolder1.nUserID=leagueCadre.nUserID;
			convertView.setTag(viewHolder1);
		} else if (list.get(position) instanceof LeagueCategory) {// 外联单位类别头部
			LeagueCategory category = (LeagueCategory) list.get(position);
			convertView = inflater.inflate(
					R.layout.activity_contacts_list_item5, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.tv = (TextView) convertView
					.findViewById(R.id.contactslistitem4_tv);
			viewHolder.header = convertView.findViewById(R.id.header);
			convertView.setTag(viewHolder);
			// The divider header is hidden only on the first row, so a category at the very top
			// has no line above it.
			if (position > 0)
				viewHolder.header.setVisibility(View.VISIBLE);
			else
				viewHolder.header.setVisibility(View.GONE);
			viewHolder.tv.setText(category.category);
			convertView.setTag(viewHolder);

		} else if (list.get(position) instanceof Agency) {// 外联单位
			convertView = inflater.inflate(
					R.layout.activity_contacts_grouplist_item, null);
			ViewHolder3 viewHolder3 = new ViewHolder3();
			viewHolder3.iv = (ImageView) convertView
					.findViewById(R.id.contactslistitemact_iv_touxiang);
			viewHolder3.tv = (TextView) convertView
					.findViewById(R.id.contactslistitemact_tv_name);
			viewHolder3.arr = (ImageView) convertView.findViewById(R.id.arr);
			Agency agency = (Agency) list.get(position);
			viewHolder3.tv.setText(agency.strName);
			viewHolder3.iv.setImageResource(R.drawable.tuan);
			// Agency rows always show the arrow, unlike League rows.
			viewHolder3.arr.setVisibility(View.VISIBLE);
			viewHolder3.strName=agency.strName;
			viewHolder3.nTypeID=agency.nTypeID;
			viewHolder3.nLeagueID=agency.nLeagueID;
			convertView.setTag(viewHolder3);
		} else if (list.get(position) instanceof Subordinate) {// 下属团组织
			convertView = inflater.inflate(
					R.layout.activity_contacts_grouplist_item, null);
			ViewHolder4 viewHolder4 = new ViewHolder4();
			viewHolder4.iv = (ImageView) convertView
					.findViewById(R.id.contactslistitemact_iv_touxiang);
			viewHolder4.tv = (TextView) convertView
					.findViewById(R.id.contactslistitemact_tv_name);
			viewHolder4.arr = (ImageView) convertView.findViewById(R.id.arr);
			Subordinate subordinate = (Subordinate) list.get(position);
			viewHolder4.tv.setText(subordinate.strName);
			viewHolder4.iv.setImageResource(R.drawable.tuan);
			// Subordinate rows always show the arrow as well.
			viewHolder4.arr.setVisibility(View.VISIBLE);
			viewHolder4.strName=subordinate.strName;
			viewHolder4.nGroupID=subordinate.nGroupID;
			viewHolder4.nLeagueID=subordinate.nLeagueID;
			convertView.setTag(viewHolder4);
		} else if (list.get(position) instanceof SubordinateMember) {// 下属团组织成员
			SubordinateMember member = (SubordinateMember) list.get(position);
			convertView = inflater.inflate(
					R.layout.activity_contacts_cadrelist_item, null);
			ViewHolder1 viewHolder1 = new ViewHolder1();
			viewHolder1.iv = (ImageView) convertView
					.findViewById(R.id.contactslistitemact_iv_touxiang);
			viewHolder1.tv = (TextView) convertView
					.findViewById(R.id.contactslistitemact_tv_name);
			viewHolder1.role = (TextView) convertView
					.findViewById(R.id.contactslistitemact_tv_role);
			viewHolder1.arr=(ImageView) convertView
					.findViewById(R.id.arr);
			viewHolder1.tv.setText(member.strRealName);
			if (member.strAvatar != null
					&& !member.strAvatar.isEmpty()) {
				Picasso.with(context)
						.load(member.strAvatar)
						.placeholder(R.drawable.default_contact)
						.error(R.drawable.default_contact)
						.into(viewHolder1.iv);
			}
			else{
				viewHolder1.iv.setImageResource(R.drawable.default_contact);
			}
			// Same role line as for cadres: league name directly followed by role name.
			viewHolder1.role.setText(member.strLeagueName
					+ member.strRoleCN);
			viewHolder1.nUserID=member.nUserID;
			convertView.setTag(viewHolder1);
		} else if (list.get(position) instanceof LeagueMember) {// 下属团员(学生)联系人
			convertView = inflater.inflate(
					R.layout.activity_contacts_cadrelist_item, null);
			ViewHolder1 viewHolder1 = new ViewHolder1();
			viewHolder1.iv = (ImageView) convertView
					.findViewById(R.id.contactslistitemact_iv_touxiang);
			viewHolder1.tv = (TextView) convertView
					.findViewById(R.id.contactslistitemact_tv_name);
			viewHolder1.role = (TextView) convertView
					.findViewById(R.id.contactslistitemact_tv_role);
			viewHolder1.arr=(ImageView) convertView.findViewById(R.id.arr);
			LeagueMember leagueMember = (LeagueMember) list.get(position);
			viewHolder1.tv.setText(leagueMember.strRealName);
			if (leagueMember.strAvatar != null
					&& !leagueMember.strAvatar.isEmpty()) {
				Picasso.with(context)
						.load(leagueMember.strAvatar)
						.placeholder(R.drawable.default_contact)
						.error(R.drawable.default_contact)
						.into(viewHolder1.iv);
			}
			else{
				viewHolder1.iv.setImageResource(R.drawable.default_contact);
			}
			// No role field is read from LeagueMember, so the role line shows a fixed label.
			viewHolder1.role
					.setText("团员");
			viewHolder1.nUserID=leagueMember.nUserID;
			convertView.setTag(viewHolder1);
		}
		// The custom font is applied to whichever view is returned, including one passed in
		// unchanged.
		CustomFont.setCustomFont(this.context, convertView);
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public class ViewHolder {
		public View header;
		public TextView tv;
	}

	/**
	 * Holder for person rows (cadre, subordinate member, league member); getView fills only
	 * nUserID among its data fields.
	 */
	public class ViewHolder1 {
		public ImageView iv;
		public TextView tv;
		public TextView role;
		public String strLeagueName;
		public int nRoleID;
		public String strRoleCN;
		public int nUserID;
		public String strRealName;
		public int nLeagueID;
		public String strMobile;
		public ImageView arr;
	}

	/**
	 * Holder for League rows, carrying the league's ids, branch and name.
	 */
	public class ViewHolder2 {
		public ImageView iv;
		public TextView tv;
		public int nFid;
		public String strLeagueCode;
		public int nLeagueID;
		public String strLeagueName;
		public ImageView arr;
		public int nLeagueBranch;
	}
	/**
	 * Holder for Agency rows, carrying its name, type id and league id.
	 */
	public class ViewHolder3 {
		public ImageView iv;
		public TextView tv;
		public int nTypeID;
		public ImageView arr;
		public String strName;
		public int nLeagueID;
	}
	/**
	 * Holder for Subordinate rows, carrying its name, group id and league id.
	 */
	public class ViewHolder4 {
		public ImageView iv;
		public TextView tv;
		public int nGroupID;
		public ImageView arr;
		public String strName;
		public int nLeagueID;
	}
}
