/*
 * Shows contacts grouped under section keys in a pinned-section list. Each constructor sorts the
 * map's keys, flattens them into one list of Items (a header followed by that key's contacts), and
 * hands the side bar a letter array built from the keys plus a fixed '#', A-Z set. getView then
 * inflates header or contact rows by the Item's type. Contact avatars load through Glide, bound to
 * the fragment when one was given and to the activity otherwise.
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

public class ContactsAdapter extends BaseAdapter implements
		PinnedSectionListView.PinnedSectionListAdapter {
	/**
	 * These 27 fixed side-bar entries always come after any extra letters taken from the keys.
	 */
	public static final char[] sectionstemp = new char[]{'#', 'A', 'B', 'C',
			'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
			'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};

	private Context context;
	private LayoutInflater inflater;
	/**
	 * A section whose key equals this single space keeps its header row, but the header text is
	 * hidden.
	 */
	public static final String SYS = " ";
	/**
	 * Maps each section key to its contacts. al holds the sorted keys, and alItem holds the
	 * flattened rows that getCount and getItem index.
	 */
	private HashMap<String, List<ContactInfo>> map;
	private ArrayList<String> al;
	private ArrayList<Item> alItem;
	Activity act;
	Fragment fm;
	GlideRoundTransform transform;

	/**
	 * Leaves act null and sets fm. getView checks fm to decide whether Glide loads are tied to the
	 * fragment or to the activity.
	 */
	public ContactsAdapter(Fragment fragment,
			HashMap<String, List<ContactInfo>> map, SideBar mSideBar) {
		fm = fragment;
		al = new ArrayList<String>();
		context = fm.getActivity();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.map = map;
		List<Map.Entry<String, List<ContactInfo>>> infoIds = new ArrayList<Map.Entry<String, List<ContactInfo>>>(
				map.entrySet());
		// Keys are ordered by String.compareTo, which compares UTF-16 code units. For example, "#"
		// sorts before "A", and "Z" sorts before "a".
		Collections.sort(infoIds,
				new Comparator<Map.Entry<String, List<ContactInfo>>>() {
					@Override
					public int compare(Map.Entry<String, List<ContactInfo>> lhs,
							Map.Entry<String, List<ContactInfo>> rhs) {
						return lhs.getKey()
								.compareTo(rhs.getKey());
					}
				});
		for (Map.Entry<String, List<ContactInfo>> info : infoIds) {
			al.add(info.getKey());
		}

		// Row order follows al, so this call must come after al is filled in sorted order.
		alItem = ConvertToItem(al, map);

		/*************************** 去除重复的 *************************/
		char[] sections = new char[al.size()];
		List<Character> list = new ArrayList<Character>();
		// Every key must be non-empty, or charAt(0) throws. Only first characters absent from
		// sectionstemp are kept, one per key, so two keys starting with the same such character
		// add it twice.
		for (int i = 0; i < al.size(); i++) {
			sections[i] = (al.get(i)).charAt(0);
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
		// For example, keys "A", "Ba" and "a" give first characters A, B and a. Only 'a' is kept,
		// so the side bar gets 'a' followed by '#' and A-Z, 28 entries in all.
		char[] mSideBarsections = new char[list.size() + sectionstemp.length];

		for (int i = 0; i < list.size(); i++) {
			mSideBarsections[i] = list.get(i);
		}

		for (int i = list.size(); i < list.size() + sectionstemp.length; i++) {
			mSideBarsections[i] = sectionstemp[i - list.size()];
		}
		transform = new GlideRoundTransform(fragment.getActivity(), 5);
		mSideBar.setSections(mSideBarsections);
	}

	/**
	 * Follows the same steps as the fragment constructor but leaves fm null, so every avatar load
	 * uses Glide.with(act).
	 */
	public ContactsAdapter(Activity act, HashMap<String, List<ContactInfo>> map,
			SideBar mSideBar) {
		this.act = act;
		al = new ArrayList<String>();
		context = act;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.map = map;
		List<Map.Entry<String, List<ContactInfo>>> infoIds = new ArrayList<Map.Entry<String, List<ContactInfo>>>(
				map.entrySet());
		Collections.sort(infoIds,
				new Comparator<Map.Entry<String, List<ContactInfo>>>() {
					@Override
					public int compare(Map.Entry<String, List<ContactInfo>> lhs,
							Map.Entry<String, List<ContactInfo>> rhs) {
						return lhs.getKey()
								.compareTo(rhs.getKey());
					}
				});
		for (Map.Entry<String, List<ContactInfo>> info : infoIds) {
			al.add(info.getKey());
		}

		alItem = ConvertToItem(al, map);

		/*************************** 去除重复的 *************************/
		char[] sections = new char[al.size()];
		List<Character> list = new ArrayList<Character>();
		for (int i = 0; i < al.size(); i++) {
			sections[i] = (al.get(i)).charAt(0);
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
	}

	/**
	 * Holds the views of a section header row.
	 */
	public class ViewHolder1 {
		public TextView tv;
		public View head;
	}

	/**
	 * Holds the views of a contact row and a copy of its contact's fields, so they can be read
	 * back from the row's tag.
	 */
	public class ViewHolder2 {
		public ImageView iv;
		public TextView tv;
		public String userId;
		public String type;
		public String headUrl;
		public int eventType;
		public String userName;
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
		ViewHolder1 viewHolder1;
		ViewHolder2 viewHolder2;
		int type = getItemViewType(position);
		Item item = (Item) this.getItem(position);
		// Header rows reuse convertView. ListView only returns a recycled view of the same view
		// type, so the tag is always a ViewHolder1 here.
		if (type == Item.SECTION) {
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.activity_contacts_list_item4, null);
				viewHolder1 = new ViewHolder1();
				viewHolder1.tv = (TextView) convertView
						.findViewById(R.id.contactslistitem4_tv);
				viewHolder1.head = convertView.findViewById(R.id.header);
				CustomFont.setCustomFont(context, convertView);
				convertView.setTag(viewHolder1);
			} else {
				viewHolder1 = (ViewHolder1) convertView.getTag();
			}
			// The header view is set GONE in both branches. Only the text's visibility depends on
			// whether the key is SYS.
			if (this.alItem.get(position).text.equals(SYS)) {
				viewHolder1.tv.setVisibility(View.GONE);
				viewHolder1.head.setVisibility(View.GONE);
			} else {
				viewHolder1.tv.setVisibility(View.VISIBLE);
				viewHolder1.head.setVisibility(View.GONE);
			}

			viewHolder1.tv.setText(this.alItem.get(position).text);
		} else if (type == Item.ITEM) {
			// Contact rows ignore convertView: every call inflates a fresh row, builds a new
			// holder and tags it.
			convertView = inflater.inflate(R.layout.activity_contacts_list_item,
					null);
			viewHolder2 = new ViewHolder2();
			viewHolder2.iv = (ImageView) convertView
					.findViewById(R.id.contactslistitemact_iv_touxiang);
			viewHolder2.tv = (TextView) convertView
					.findViewById(R.id.contactslistitemact_tv_name);
			viewHolder2.tv.setText(item.info.name);
			String headUrl = item.info.img;
			if (headUrl != null && !headUrl.isEmpty()) {
				try {
					// An img that parses as an int, such as "42", is loaded as a resource id. Any
					// other text makes Integer.valueOf throw, and the catch then loads the string
					// itself, for example a URL or a file path.
					int id = Integer.valueOf(headUrl);
					// fm is set only by the fragment constructor. Glide.with(fragment) ties the
					// request to the fragment's lifecycle rather than the activity's.
					if (fm != null) {
						Glide.with(fm).load(id).centerCrop().transform(transform)
								.placeholder(R.drawable.default_contact).error(R.drawable.default_contact)
								.into(viewHolder2.iv);
					} else {
						Glide.with(act).load(id).centerCrop().transform(transform)
								.placeholder(R.drawable.default_contact).error(R.drawable.default_contact)
								.into(viewHolder2.iv);
					}

				} catch (Exception e) {
					if (fm != null) {
						Glide.with(fm).load(headUrl).centerCrop().transform(transform)
								.placeholder(R.drawable.default_contact).error(R.drawable.default_contact)
								.into(viewHolder2.iv);
					} else {
						Glide.with(act).load(headUrl).centerCrop().transform(transform)
								.placeholder(R.drawable.default_contact).error(R.drawable.default_contact)
								.into(viewHolder2.iv);
					}
				}
			} else {
				viewHolder2.iv.setImageResource(R.drawable.default_contact);
			}
			viewHolder2.userId = item.info.userId;
			viewHolder2.type = item.info.type;
			viewHolder2.headUrl = item.info.img;
			viewHolder2.userName = item.info.name;
			viewHolder2.eventType = item.info.eventType;
			CustomFont.setCustomFont(context, convertView);
			convertView.setTag(viewHolder2);
		}

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return ((Item) this.getItem(position)).type;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == Item.SECTION;
	}

	/**
	 * For example, if al is ["A","B"], A has two contacts and B has one, the rows are A(0,0),
	 * c(0,1), c(0,2), B(1,3), c(1,4), where each pair is (sectionPosition, listPosition).
	 */
	public ArrayList<Item> ConvertToItem(ArrayList<String> al,
			HashMap<String, List<ContactInfo>> map) {
		ArrayList<Item> alItem = new ArrayList<Item>();
		int sectionPosition = 0, listPosition = 0;
		prepareSections(al.size());
		for (String mSection : al) {
			Item section = new Item(Item.SECTION, mSection, null);
			alItem.add(section);
			section.sectionPosition = sectionPosition;
			section.listPosition = listPosition++;
			onSectionAdded(section, sectionPosition);
			// Every key in al must map to a non-null list, or size() throws. An empty list yields
			// a header with no rows under it.
			List<ContactInfo> contactInfos = map.get(mSection);
			for (int i = 0; i < contactInfos.size(); i++) {
				Item item = new Item(Item.ITEM, "", contactInfos.get(i));
				item.sectionPosition = sectionPosition;
				item.listPosition = listPosition++;
				alItem.add(item);
			}
			sectionPosition++;
		}
		return alItem;
	}

	/**
	 * A row in the flat list. Headers carry their key as text and a null info. Contact rows carry
	 * empty text and their ContactInfo.
	 */
	public class Item {
		public static final int ITEM = 0;
		public static final int SECTION = 1;
		public String text;

		public final int type;
		public final ContactInfo info;
		public int sectionPosition;
		public int listPosition;

		public Item(int type, String text, ContactInfo info) {
			this.type = type;
			this.info = info;
			this.text = text;
		}
	}

	/**
	 * Both hooks are empty here. prepareSections is called once with the number of sections, and
	 * this one once per header, so a subclass can collect them by overriding.
	 */
	public void onSectionAdded(Item section, int SectionPosition) {
	}

	public void prepareSections(int number) {
	}
}
