/*
 * Renders a mixed list of Organization entries, with each row's layout and contents chosen by an
 * instanceof chain over the entry's runtime type. Leagues, agencies and subordinate groups share a
 * group-row layout with a type icon and arrow. Cadres and members use a person-row layout with an
 * avatar loaded by Picasso. Category entries become section headers, and EmptyCategory becomes an
 * icon-and-text empty view. Each row's holder carries identifiers copied from its entry, so code
 * reading the view's tag can act on a row without going back to the list.
 */
package com.melneza.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melneza.R;
import com.melneza.model.Agency;
import com.melneza.model.EmptyCategory;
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

public class GontactsGroupListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Rows in display order. The list is held by reference, so the caller's changes show after
	 * notifyDataSetChanged.
	 */
	List<Organization> list;
	private Context context;
	public GontactsGroupListAdapter(Context context, List<Organization> leagueList) {
		
		super();
		list = leagueList;
		 this.context = context;
		 inflater = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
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
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		// Every branch inflates a new row instead of reusing convertView, so the tag always holds
		// the holder class that matches the row's type. The first matching instanceof test decides
		// the layout.
		if (list.get(position) instanceof League) {
			convertView = inflater.inflate(R.layout.activity_contacts_grouplist_item,
					null);
			

			ViewHolder2 viewHolder2 = new ViewHolder2();
			viewHolder2.iv = (ImageView) convertView
					.findViewById(R.id.contactslistitemact_iv_touxiang);
			viewHolder2.tv = (TextView) convertView
					.findViewById(R.id.contactslistitemact_tv_name);
			viewHolder2.arr=(ImageView) convertView.findViewById(R.id.arr);
			
			League league = (League) list.get(position);

			viewHolder2.tv.setText(league.strLeagueName);
			viewHolder2.iv.setImageResource(R.drawable.tuan);
				// Only the league with id 1 hides the arrow; every other league shows it.
				if (league.nLeagueID==1) {
					viewHolder2.arr.setVisibility(View.GONE);
				}else {
					viewHolder2.arr.setVisibility(View.VISIBLE);
				}
				// Copies the league's identifiers into the holder for whoever reads this row's
				// tag.
				viewHolder2.nFid=league.nFid;
				viewHolder2.strLeagueCode=league.strLeagueCode;
				viewHolder2.nLeagueID=league.nLeagueID;
				viewHolder2.nLeagueBranch=league.nLeagueBranch;
				viewHolder2.strLeagueName=league.strLeagueName;
			convertView.setTag(viewHolder2);
			
		}
	
		else if (list.get(position) instanceof LeagueCadre) {
			convertView = inflater.inflate(R.layout.activity_contacts_cadrelist_item,
					null);
			ViewHolder1 viewHolder1 = new ViewHolder1();
			viewHolder1.iv = (ImageView) convertView
					.findViewById(R.id.contactslistitemact_iv_touxiang);
			viewHolder1.tv = (TextView) convertView
					.findViewById(R.id.contactslistitemact_tv_name);
			viewHolder1.role=(TextView) convertView.findViewById(R.id.contactslistitemact_tv_role);
			viewHolder1.arr=  (ImageView) convertView.findViewById(R.id.arr);
			
			LeagueCadre cadre = (LeagueCadre) list.get(position);

			viewHolder1.tv.setText(cadre.strRealName);
			// Loads the avatar with Picasso only when a URL is present; the default contact image
			// covers both the loading and failure cases. A null or empty URL sets the default
			// directly.
			if (cadre.strAvatar != null && !cadre.strAvatar.isEmpty()) {
				Picasso.with(context).load(cadre.strAvatar).placeholder(R.drawable.default_contact).error(R.drawable.default_contact).into(viewHolder1.iv);
			} else {
				viewHolder1.iv.setImageResource(R.drawable.default_contact);
			}
			// The role line joins the league name and the role label with no separator, so "A" and
			// "B" display as "AB".
			viewHolder1.role.setText(cadre.strLeagueName+cadre.strRoleCN);
			viewHolder1.nUserID=cadre.nUserID;
			convertView.setTag(viewHolder1);
			
		}

		else if (list.get(position) instanceof LeagueCategory) {
			LeagueCategory category = (LeagueCategory) list.get(position);
			// 组标题
			convertView = inflater.inflate(
					R.layout.activity_contacts_list_item5, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.tv = (TextView) convertView
					.findViewById(R.id.contactslistitem4_tv);
			viewHolder.header = convertView.findViewById(R.id.header);
			convertView.setTag(viewHolder);
			// The divider header is hidden only on the first row, so the list does not open with a
			// divider.
			if (position > 0) {
				viewHolder.header.setVisibility(View.VISIBLE);
			} else {
				viewHolder.header.setVisibility(View.GONE);
			}
			viewHolder.tv.setText(category.category);
			convertView.setTag(viewHolder);
		}
		
		else if (list.get(position) instanceof Agency) {

			convertView = inflater.inflate(R.layout.activity_contacts_grouplist_item,
					null);

			ViewHolder3 viewHolder3 = new ViewHolder3();
			viewHolder3.iv = (ImageView) convertView
					.findViewById(R.id.contactslistitemact_iv_touxiang);
			viewHolder3.tv = (TextView) convertView
					.findViewById(R.id.contactslistitemact_tv_name);
			viewHolder3.arr=  (ImageView) convertView.findViewById(R.id.arr);
			// Agency rows reuse the league layout and icon, always show the arrow, and store name,
			// type id and league id in the holder.
			Agency agency = (Agency) list.get(position);
			
			viewHolder3.tv.setText(agency.strName);
			viewHolder3.iv.setImageResource(R.drawable.tuan);
		
			viewHolder3.arr.setVisibility(View.VISIBLE);
			
			
			
			
			viewHolder3.strName=agency.strName;
			viewHolder3.nTypeID=agency.nTypeID;
			viewHolder3.nLeagueID=agency.nLeagueID;
			
			convertView.setTag(viewHolder3);
			
		}
		
		else if (list.get(position) instanceof Subordinate) {
			
			convertView = inflater.inflate(R.layout.activity_contacts_grouplist_item,
					null);

			ViewHolder4 viewHolder4 = new ViewHolder4();
			viewHolder4.iv = (ImageView) convertView
					.findViewById(R.id.contactslistitemact_iv_touxiang);
			viewHolder4.tv = (TextView) convertView
					.findViewById(R.id.contactslistitemact_tv_name);
			viewHolder4.arr=  (ImageView) convertView.findViewById(R.id.arr);
			// Subordinate rows work like agency rows but store the group id in place of the type
			// id.
			Subordinate subordinate = (Subordinate) list.get(position);

			viewHolder4.tv.setText(subordinate.strName);
			viewHolder4.iv.setImageResource(R.drawable.tuan);
		
			viewHolder4.arr.setVisibility(View.VISIBLE);
			
			
			viewHolder4.strName=subordinate.strName;
			viewHolder4.nGroupID=subordinate.nGroupID;
			viewHolder4.nLeagueID=subordinate.nLeagueID;
			convertView.setTag(viewHolder4);
		}
		
		
		
		
			
		else if (list.get(position) instanceof SubordinateMember) {
			// Subordinate members use the same person layout and avatar rules as cadres, with the
			// league name and role label as the second line.
			SubordinateMember member = (SubordinateMember) list.get(position);
			convertView = inflater.inflate(R.layout.activity_contacts_cadrelist_item,
					null);
			ViewHolder1 viewHolder1 = new ViewHolder1();
			viewHolder1.iv = (ImageView) convertView
					.findViewById(R.id.contactslistitemact_iv_touxiang);
			viewHolder1.tv = (TextView) convertView
					.findViewById(R.id.contactslistitemact_tv_name);
			viewHolder1.role=(TextView) convertView.findViewById(R.id.contactslistitemact_tv_role);
			viewHolder1.arr=  (ImageView) convertView.findViewById(R.id.arr);
			

			viewHolder1.tv.setText(member.strRealName);
			if (member.strAvatar != null && !member.strAvatar.isEmpty()) {
				Picasso.with(context).load(member.strAvatar).placeholder(R.drawable.default_contact).error(R.drawable.default_contact).into(viewHolder1.iv);
			} else {
				viewHolder1.iv.setImageResource(R.drawable.default_contact);
			}
			viewHolder1.role.setText(member.strLeagueName+member.strRoleCN);
			viewHolder1.nUserID=member.nUserID;
			convertView.setTag(viewHolder1);
			
		}
		
		
		
		
		
		
		
		

		else if (list.get(position) instanceof LeagueMember) {
			convertView = inflater.inflate(R.layout.activity_contacts_cadrelist_item,
					null);
			ViewHolder1 viewHolder1 = new ViewHolder1();
			viewHolder1.iv = (ImageView) convertView
					.findViewById(R.id.contactslistitemact_iv_touxiang);
			viewHolder1.tv = (TextView) convertView
					.findViewById(R.id.contactslistitemact_tv_name);
			viewHolder1.role=(TextView) convertView.findViewById(R.id.contactslistitemact_tv_role);
			viewHolder1.arr=  (ImageView) convertView.findViewById(R.id.arr);
			
			LeagueMember member = (LeagueMember) list.get(position);

			viewHolder1.tv.setText(member.strRealName);
			if (member.strAvatar != null && !member.strAvatar.isEmpty()) {
				Picasso.with(context).load(member.strAvatar).placeholder(R.drawable.default_contact).error(R.drawable.default_contact).into(viewHolder1.iv);
			} else {
				viewHolder1.iv.setImageResource(R.drawable.default_contact);
			}
			// League members always get the same fixed role label, not one taken from the member's
			// fields.
			viewHolder1.role.setText("团员");
			viewHolder1.nUserID=member.nUserID;
			convertView.setTag(viewHolder1);
			
		}
		else if(list.get(position) instanceof EmptyCategory){
			EmptyCategory emptyCategory=(EmptyCategory) list.get(position);
			convertView = inflater.inflate(R.layout.emptylayout, null);
			TextView empty=(TextView) convertView.findViewById(R.id.empty);
			empty.setText(emptyCategory.category);
			// The icon comes from the entry's resource id and is shown above the text.
			// setCompoundDrawables needs explicit bounds, so they are set to the drawable's
			// minimum size first.
			Drawable drawable=context.getResources().getDrawable(emptyCategory.resId);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			empty.setCompoundDrawables(null, drawable, null, null);
		
		}
		// The font is applied to whichever row was built. If no branch matched, convertView is
		// returned exactly as it was passed in.
		CustomFont.setCustomFont(context, convertView);
		return convertView;
	}



	/**
	 * Holder for category header rows: the title text and the divider shown above every header
	 * except the first.
	 */
	public class ViewHolder {
		public TextView tv;
		public View header;
	}
	/**
	 * Holder for person rows. This adapter sets only nUserID among its data fields.
	 */
	public class ViewHolder1 {
		public ImageView arr;
		public ImageView iv;
		public TextView tv;
		public TextView role;
		public int nUserID;
		public int nRoleID;
		public String strRoleCN;
		public String strMobile;
		public String strRealName;
		public String strLeagueName;
		public int nLeagueID;
	}
	/**
	 * Holder for league rows, carrying the league's identifiers copied in getView.
	 */
	public class ViewHolder2 {
		public ImageView arr;
		public ImageView iv;
		public TextView tv;
		public int nFid;
		public String strLeagueCode;
		public int nLeagueID;
		public int nLeagueBranch;
		public String strLeagueName;
	}
	/**
	 * Holder for agency rows, carrying the name, type id and league id.
	 */
	public class ViewHolder3 {
		public ImageView arr;
		public ImageView iv;
		public TextView tv;
		public String strName;
		public int nTypeID;
		public int nLeagueID;
	}
	/**
	 * Holder for subordinate group rows, carrying the name, group id and league id.
	 */
	public class ViewHolder4 {
		public ImageView arr;
		public ImageView iv;
		public TextView tv;
		public String strName;
		public int nGroupID;
		public int nLeagueID;
	}



}
