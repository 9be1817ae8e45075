/*
 * Builds a checkable contact list with pinned section headers from a map of section key to
 * contacts. Either constructor sorts the keys and flattens them through ConvertToItem into one row
 * list, where each section row is followed by its contacts. It then gives the side bar its index
 * letters and pre-checks contacts whose userId is in the given checklist. getView draws section
 * rows and contact rows from that list, and CheckChange flips a row's isCheck and redraws. Exactly
 * one of fm or act is set, depending on the constructor, and it decides which object Glide is
 * bound to.
 */
package com.melneza.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melneza.R;
import com.melneza.customview.PinnedSectionListView;
import com.melneza.customview.SideBar;
import com.melneza.model.ContactInfo;
import com.melneza.utils.CustomFont;
import com.melneza.utils.GlideRoundTransform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsChoiceAdapter extends BaseAdapter implements
		PinnedSectionListView.PinnedSectionListAdapter {

	/**
	 * Fixed side bar index, always placed after any extra first characters found in the keys.
	 */
	public static final char[] sectionstemp = { '#', 'A', 'B', 'C', 'D', 'E',
			'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R',
			'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };
	private LayoutInflater inflater;
	/**
	 * Keys in ascending order; this order sets the order of sections in alItem.
	 */
	private ArrayList<String> al;// 用来存放分类的集合,以关键字A～Z为分类
	private HashMap<String, List<ContactInfo>> map;// 通讯录集合
	private Context context;
	/**
	 * Flat row list read by getCount, getItem and getView; a row's index here is its list
	 * position.
	 */
	private ArrayList<Item> alItem;
	GlideRoundTransform transform;
	Fragment fm;
	Activity act;

	/**
	 * Every key must map to a non-null list and no key may be empty, because ConvertToItem calls
	 * size() on each list and charAt(0) is taken from each key.
	 */
	public ContactsChoiceAdapter(Fragment fm,
			HashMap<String, List<ContactInfo>> map, SideBar mSideBar,
			String[] checklist) {
		super();
		this.fm = fm;
		al = new ArrayList<String>();
		context = fm.getActivity();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.map = map;
		// 按键升序排列集合
		List<Map.Entry<String, List<ContactInfo>>> infoIds = new ArrayList<Map.Entry<String, List<ContactInfo>>>(map.entrySet());
		// String.compareTo orders by character code, so "#" sorts before "A" and uppercase keys
		// before lowercase ones.
		Collections.sort(infoIds,
				new Comparator<Map.Entry<String, List<ContactInfo>>>() {
					@Override
					public int compare(Map.Entry<String, List<ContactInfo>> o1,
							Map.Entry<String, List<ContactInfo>> o2) {
						return o1.getKey().compareTo(o2.getKey());
					}
				});
		for (Map.Entry<String, List<ContactInfo>> info : infoIds) {
			al.add(info.getKey());
		}
		alItem = ConvertToItem(al, map);
		char[] sections = new char[al.size()];
		List<Character> list = new ArrayList<Character>();
		// Keys whose first character is not '#' or A–Z are collected so the side bar can still
		// jump to them; a character is added once per such key, so two keys sharing it add it
		// twice.
		for (int i = 0; i < al.size(); i++) {
			sections[i] = al.get(i).charAt(0);
			// 原有首字母内容如果有字母内容则不添加
			boolean isAdd = true;
			for (int k = 0; k < sectionstemp.length; k++) {
				if (sectionstemp[k] == sections[i]) {
					isAdd = false;
				}
			}
			if (isAdd) {
				list.add(sections[i]);
			}
		}
		// Extra characters come first, then the 27 fixed ones; e.g. keys "A" and "a" give 28
		// entries: 'a', '#', 'A' … 'Z'.
		char[] mSideBarsections = new char[list.size() + sectionstemp.length];
		for (int i = 0; i < list.size(); i++) {
			mSideBarsections[i] = list.get(i);
		}
		for (int i = list.size(); i < list.size() + sectionstemp.length; i++) {
			mSideBarsections[i] = sectionstemp[i - list.size()];
		}
		transform = new GlideRoundTransform(fm.getActivity(), 5);
		mSideBar.setSections(mSideBarsections);
		// Only contact rows have info, so section rows are never pre-checked; a contact is checked
		// when its userId equals any checklist entry.
		for (Item item : alItem) {
			if (item.info != null && checklist != null && checklist.length > 0) {
				for (String userid : checklist) {
					if (userid.equals(item.info.userId))
						item.isCheck = true;
				}

			}
		}
	}

	/**
	 * Same steps as the Fragment constructor, with the Activity used both as context and as
	 * Glide's owner.
	 */
	public ContactsChoiceAdapter(Activity act,
			HashMap<String, List<ContactInfo>> map, SideBar mSideBar,
			String[] checklist) {
		super();
		this.act = act;
		al = new ArrayList<String>();
		context = act;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.map = map;
		// 按键升序排列集合
		List<Map.Entry<String, List<ContactInfo>>> infoIds = new ArrayList<Map.Entry<String, List<ContactInfo>>>(map.entrySet());
		Collections.sort(infoIds,
				new Comparator<Map.Entry<String, List<ContactInfo>>>() {
					@Override
					public int compare(Map.Entry<String, List<ContactInfo>> o1,
							Map.Entry<String, List<ContactInfo>> o2) {
						return o1.getKey().compareTo(o2.getKey());
					}
				});
		for (Map.Entry<String, List<ContactInfo>> info : infoIds) {
			al.add(info.getKey());
		}
		alItem = ConvertToItem(al, map);
		char[] sections = new char[al.size()];
		List<Character> list = new ArrayList<Character>();
		for (int i = 0; i < al.size(); i++) {
			sections[i] = al.get(i).charAt(0);
			// 原有首字母内容如果有字母内容则不添加
			boolean isAdd = true;
			for (int k = 0; k < sectionstemp.length; k++) {
				if (sectionstemp[k] == sections[i]) {
					isAdd = false;
				}
			}
			if (isAdd) {
				list.add(sections[i]);
			}
		}
		char[] mSideBarsections = new char[list.size() + sectionstemp.length];
		for (int i = 0; i < list.size(); i++) {
			mSideBarsections[i] = list.get(i);
		}
		for (int i = list.size(); i < list.size() + sectionstemp.length; i++) {
			mSideBarsections[i] = sectionstemp[i - list.size()];
		}
		transform = new GlideRoundTransform(act, 5);
		mSideBar.setSections(mSideBarsections);
		for (Item item : alItem) {
			if (item.info != null && checklist != null && checklist.length > 0) {
				for (String userid : checklist) {
					if (userid.equals(item.info.userId))
						item.isCheck = true;
				}
			}
		}
	}

	@Override
	public int getCount() {
		return alItem.size();
	}

	@Override
	public Object getItem(int position) {
		return alItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Section rows reuse convertView through its ViewHolder1 tag; contact rows inflate a new
		// view on every call, so their ViewHolder2 tag always matches the current item.
		int type = getItemViewType(position);
		Item item = (Item) getItem(position);
		if (type == Item.SECTION) {
			ViewHolder1 viewHolder1;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.activity_contacts_list_item4, null);
				viewHolder1 = new ViewHolder1();
				viewHolder1.tv = (TextView) convertView
						.findViewById(R.id.contactslistitem4_tv);
				viewHolder1.head = convertView
				.findViewById(R.id.header);
				CustomFont.setCustomFont(this.context, convertView);
				convertView.setTag(viewHolder1);
			} else {
				viewHolder1 = (ViewHolder1) convertView.getTag();
			}
			// A section whose text is SYS, a single space, shows no title; the header view stays
			// hidden in both branches.
			if (alItem.get(position).text.equals(SYS)) {
				viewHolder1.tv.setVisibility(View.GONE);
				viewHolder1.head.setVisibility(View.GONE);
			}
			else{
				viewHolder1.tv.setVisibility(View.VISIBLE);
				viewHolder1.head.setVisibility(View.GONE);
			}
			viewHolder1.tv.setText(alItem.get(position).text);
		} else if (type == Item.ITEM) {
			convertView = inflater.inflate(
					R.layout.activity_contacts_list_item_checkbox, null);
			ViewHolder2 viewHolder2 = new ViewHolder2();
			viewHolder2.iv = (ImageView) convertView
					.findViewById(R.id.contactslistitemact_iv_touxiang);
			viewHolder2.tv = (TextView) convertView
					.findViewById(R.id.contactslistitemact_tv_name);
			viewHolder2.cb = (ImageView) convertView.findViewById(R.id.check);
			viewHolder2.itemview = convertView
					.findViewById(R.id.item);
			viewHolder2.tv.setText(item.info.name);
			
			String headUrl = item.info.img;
			// A numeric img is loaded as a drawable resource id; otherwise Integer.valueOf throws
			// and the catch loads the string itself. A null or empty img shows the default picture
			// directly.
			if (headUrl != null && !headUrl.isEmpty()) {
				try {
					int id = Integer.valueOf(headUrl);
					// Glide is bound to the Fragment when there is one, so loads follow its
					// lifecycle, and to the Activity otherwise.
					if (fm != null) {
						Glide.with(fm).load(id).centerCrop()
								.transform(transform)
								.placeholder(R.drawable.default_contact)
								.error(R.drawable.default_contact)
								.into(viewHolder2.iv);
					} else {
						Glide.with(act).load(id).centerCrop()
								.transform(transform)
								.placeholder(R.drawable.default_contact)
								.error(R.drawable.default_contact)
								.into(viewHolder2.iv);
					}
				} catch (Exception e) {
					if (fm != null) {
						Glide.with(fm).load(headUrl).centerCrop()
								.transform(transform)
								.placeholder(R.drawable.default_contact)
								.error(R.drawable.default_contact)
								.into(viewHolder2.iv);
					} else {
						Glide.with(act).load(headUrl).centerCrop()
								.transform(transform)
								.placeholder(R.drawable.default_contact)
								.error(R.drawable.default_contact)
								.into(viewHolder2.iv);
					}

				}
			}
			else{
				viewHolder2.iv.setImageResource(R.drawable.default_contact);
			}
			if (item.isCheck)
				viewHolder2.cb.setBackgroundResource(R.drawable.page_choose_ic);
			else
				viewHolder2.cb
						.setBackgroundResource(R.drawable.page_nochoose_ic);
			// Contact fields are copied onto the tag so code holding only the row view can tell
			// which contact it shows.
			viewHolder2.userId = item.info.userId;
			viewHolder2.type = item.info.type;
			viewHolder2.headUrl = item.info.img;
			viewHolder2.userName = item.info.name;
			viewHolder2.eventType = item.info.eventType;
			CustomFont.setCustomFont(this.context, convertView);
			convertView.setTag(viewHolder2);
		}

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover both values getItemViewType returns: Item.ITEM (0) and Item.SECTION (1).
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return ((Item) getItem(position)).type;
	}

	public class ViewHolder1 {
		public View head;
		public TextView tv;
	}

	public class ViewHolder2 {
		View itemview;
		public int eventType;
		public String headUrl;
		public String type;
		public String userName;
		public String userId;
		public ImageView iv;
		public TextView tv;
		public ImageView cb;
	}

	/**
	 * One row of the flat list: type picks the layout, info is null for section rows, and text
	 * holds the section key for section rows and is empty for contacts.
	 */
	public class Item {

		public final static int ITEM = 0;
		public final static int SECTION = 1;
		public final int type;
		public final ContactInfo info;
		public String text;
		/**
		 * sectionPosition is the index of the owning section; listPosition is the row's index in
		 * alItem.
		 */
		public int sectionPosition;
		public int listPosition;
		public boolean isCheck = false;

		public Item(int type, String text, ContactInfo info) {
			this.type = type;
			this.info = info;
			this.text = text;
		}
	}

	/**
	 * Section rows stay pinned at the top while their contacts scroll under them.
	 */
	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == Item.SECTION;
	}

	/**
	 * Example: keys A with two contacts and B with one give rows A (section 0, list 0), contact
	 * (0, 1), contact (0, 2), B (1, 3), contact (1, 4).
	 */
	public ArrayList<Item> ConvertToItem(ArrayList<String> al,
			HashMap<String, List<ContactInfo>> map) {
		ArrayList<Item> alItem = new ArrayList<Item>();
		int sectionPosition = 0, listPosition = 0;
		prepareSections(al.size());
		for (int i = 0; i < al.size(); i++) {
			String mSection = al.get(i);
			Item section = new Item(Item.SECTION, mSection, null);
			alItem.add(section);
			section.sectionPosition = sectionPosition;
			section.listPosition = listPosition++;
			onSectionAdded(section, sectionPosition);
			List<ContactInfo> list = map.get(mSection);
			for (int j = 0; j < list.size(); j++) {
				Item item = new Item(Item.ITEM, "", list.get(j));
				item.sectionPosition = sectionPosition;
				item.listPosition = listPosition++;
				alItem.add(item);
			}
			sectionPosition++;
		}
		return alItem;
	}

	/**
	 * Hook called for each section row as it is added; it does nothing here, so a subclass can
	 * override it.
	 */
	public void onSectionAdded(Item section, int SectionPosition) {

	}

	public void prepareSections(int number) {

	}

	/**
	 * Returns the adapter's own list, so changes made to its items show on the next redraw.
	 */
	public ArrayList<Item> getItems() {

		return alItem;
	}

	/**
	 * Toggling a section row changes its flag, but nothing draws it; notifyDataSetChanged makes
	 * getView repaint the check icon of contact rows.
	 */
	public void CheckChange(int position) {
		Item item = (Item) getItem(position);
		item.isCheck = !item.isCheck;
		this.notifyDataSetChanged();
	}

	/**
	 * Section text that getView shows as a hidden title.
	 */
	public final static String SYS=" ";
}
