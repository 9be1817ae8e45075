/*
 * Loads the signed-in user's friend list from the server and shows it as a lettered list with a
 * side index bar. get() sends a paged request when the view is first set up, on every resume and
 * whenever the view is shown again. onSucess rebuilds the application-wide contactInfoslist from
 * the reply and groups it by first letter with ConvertToContactMap. It also puts three fixed
 * entries (group chat, subscriptions, recommended) under the key " ", then installs a new
 * FastScrollAdapter. The progress dialog opened in setContentViewId is closed in either onSucess
 * or onFail, and row taps are routed by eventType in onItemClick.
 */
package com.melneza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.melneza.R;
import com.melneza.adapter.ContactsAdapter;
import com.melneza.adapter.FastScrollAdapter;
import com.melneza.customview.PinnedSectionListView;
import com.melneza.customview.SideBar;
import com.melneza.dialog.CustomProgressDialog;
import com.melneza.dialog.DialogHelperNewInstance;
import com.melneza.model.ContactInfo;
import com.melneza.model.Friend;
import com.melneza.model.ResultObj;
import com.melneza.utils.AnimationHelper;
import com.melneza.utils.EMLog;
import com.melneza.xmpp.Smack;
import com.lanvinex.gztwoa.application.GZTWOAApplication;
import com.lanvinex.gztwoa.net.RequestFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class ContactsListFragment extends BaseActivity2 implements
		AdapterView.OnItemClickListener {

	// 控件
	private LayoutInflater mInflater;// 布局填充器
	/**
	 * The list with pinned section headers; it gets a new FastScrollAdapter on every successful
	 * fetch, so its old rows are simply dropped.
	 */
	private PinnedSectionListView lvCommonList;// 常用功能listview
	private TextView tvToast;// sidebar提示
	/**
	 * Static, so every instance shares one field; each initViews call overwrites it with the
	 * newest view, and onSucess passes that one to the adapter.
	 */
	private static SideBar mSideBar;// 快甚索引
	private Animation mAnimation;
	private String groupId;
    private final String mTag = "ContactsActNew";
    /**
     * Shown as soon as the layout is inflated and closed by onSucess or onFail, whichever runs
     * first.
     */
    private CustomProgressDialog mDialog;
    private String[] tabStrings = new String[]{"个人", "管理圈"};
    private TextView[] tabTextViews = null;
    private String tabSelected = "";
    private String mHash = "";
    private DialogHelperNewInstance mDialogHelperNewInstance = null;

    long mBackPressTime;
    @Override
	public void onHiddenChanged(boolean hidden) {
		// Becoming visible again refetches the friend list, so changes made elsewhere show up on
		// return.
		if (!hidden)
			get();
		super.onHiddenChanged(hidden);
	}

	/**
	 * Factory that attaches the caller's bundle as the fragment arguments.
	 */
	public static ContactsListFragment getInstance(Bundle bundle) {
		ContactsListFragment fg = new ContactsListFragment();
		fg.setArguments(bundle);
		return fg;
	}
	
	@Override
	public void onResume() {
		// Every resume sends a fresh friend-list request through get().
		super.onResume();
		Log.e("-Contacts-", "onResume");
			get();
	}

	public HashMap<String, List<ContactInfo>> ConvertToContactMap(
			List<ContactInfo> contactlist) {
		// Groups contacts by the upper-cased first character of firstWord; anything outside A to Z
		// goes under "#". An empty or null list gives an empty map. A contact whose firstWord is
		// empty (cn2FirstSpell gave nothing) also goes under "#".
		HashMap<String, List<ContactInfo>> resultFirstword = new HashMap<String, List<ContactInfo>>();
		if (contactlist != null && contactlist.size() > 0) {
			for (ContactInfo currentcontact : contactlist) {
				// firstWord must be non-null here; onSucess always fills it from cn2FirstSpell.
				// Example: "z" becomes "Z" and stays its own key, while "3" gives '3', which is
				// below 'A', so the contact goes under "#".
				String firstword = currentcontact.firstWord.toUpperCase();
				char c = firstword.isEmpty() ? '#' : firstword.charAt(0);
				if (c < 'A' || c > 'Z') {
					firstword = "#";
				}
				// Contacts are appended in list order, so within one letter they keep the order in
				// which the server returned them.
				if (resultFirstword.containsKey(firstword)) {
					resultFirstword.get(firstword).add(currentcontact);

				} else {
					List<ContactInfo> mList = new ArrayList<ContactInfo>();
					mList.add(currentcontact);
					resultFirstword.put(firstword, mList);

				}
			}
		}
		return resultFirstword;
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Any exception while reading the tag or starting an activity is printed and the tap is
		// ignored.
		try {
			Object object = view.getTag();

			// Only rows whose tag is ViewHolder2 react; eventType tells a contact, group chat,
			// subscriptions or recommended apart, matching the values set in onSucess.
			if (object instanceof ContactsAdapter.ViewHolder2) {
				EMLog.e("----------------ONCLIK------------", "START ChatActivity");
				ContactsAdapter.ViewHolder2 viewHolder = (ContactsAdapter.ViewHolder2) object;
				if(viewHolder.eventType == ContactInfo.SINGL_CHAT){// 联系人
					String username = viewHolder.type;
					Bundle b = new Bundle();
					// userId carries the "id@domain" form built in onSucess, not the bare numeric
					// id.
					b.putString("userId", viewHolder.userId);
					Intent mIntent = new Intent(getActivity(),
							ContactDetailActivity.class);
					mIntent.putExtras(b);
					startActivity(mIntent);
				} else if (viewHolder.eventType == ContactInfo.GROUP_CHAT) {// 群聊
					// 进入群聊列表
					Intent intent = new Intent(getActivity(),
							GroupChatListActivity.class);
					startActivity(intent);
				} else if (viewHolder.eventType == ContactInfo.RECOMMEND) {// 推荐的人
					Intent intent = new Intent(getActivity(),RecommendActivity.class);
					startActivity(intent);
				} else if(viewHolder.eventType == ContactInfo.SUBPUB){
					Intent intent = new Intent(getActivity(),SearchSubActivity.class);
					startActivity(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void setContentViewId(LayoutInflater inflater) {
		// Inflating the layout also opens the progress dialog, so it stays up until the first
		// reply or failure.
		contentView = inflater.inflate(R.layout.activity_allfriends_new, null);
        mDialogHelperNewInstance = new DialogHelperNewInstance();
        mDialog = mDialogHelperNewInstance.showProgressDialog(mContext, "", null);
	}

	@Override
	protected void initViews() {
		mAnimation = AnimationHelper.getNormalAlphaAnimation(getActivity());
		tvToast = (TextView) this.findViewById(R.id.allfriendsact_tv_toast);
		lvCommonList = (PinnedSectionListView) this
				.findViewById(R.id.allfriendsact_list);
		mSideBar = (SideBar) this
				.findViewById(R.id.allfriendsact_letterlistview);
		// The side bar shows the letter under the finger in tvToast.
		mSideBar.setPreView(tvToast);
	}

	@Override
	protected void setListener() {
		super.setListener();
		// Besides wiring row taps, this sends the first friend-list request.
		lvCommonList.setOnItemClickListener(this);
		get();
	}
	/**
	 * Reuses the base class paramsGet and requestGet fields; clearing the map first leaves only
	 * the two paging keys from nPage and nPageSize. The reply is handled by the base class
	 * listeners succGet and errorGet.
	 */
	private void get() {
        if (paramsGet == null) {
            paramsGet = new TreeMap<String, String>();
        }
        paramsGet.clear();
        paramsGet.put("nPage", String.valueOf(nPage));
        paramsGet.put("nPageSize", String.valueOf(nPageSize));

        requestGet = RequestFactory.sendRequest(mContext, "https://api.example/MobileApi/Friend/friendlist", ResultObj.class, paramsGet, succGet, errorGet);
        // The class-name tag marks the request in the shared queue mQueue.
        requestGet.setTag(ContactsListFragment.class.getName());
        mQueue.add(requestGet);
	}
	@Override
	protected void initData() {

	}
	@Override
	public void onEventMainThread(Message msg) {
		
	}

	@Override
	public void onSucess(ResultObj response) {

		System.out.println(response);
		Log.e("-Contacts-", "onEventMainThread");
		// The shared list is emptied and refilled, so it always mirrors the latest reply only.
		GZTWOAApplication.contactInfoslist.clear();
		for (Friend currentfriend : response.FriendList) {
			ContactInfo contactinfo = new ContactInfo();
			// jID and userId get the same value; a user id of 42 with a domain d becomes "42@d".
			contactinfo.jID = currentfriend.nUserID + "@" + Smack.domain;
			contactinfo.userId = currentfriend.nUserID+ "@" + Smack.domain;

			int max = 8;
			int min = 1;
			Random random = new Random();
			// nextInt(8) yields 0 to 7, and % 8 leaves it unchanged, so adding 1 gives 1 to 8 (0
			// becomes 1, 7 becomes 8). This selects one of eight default avatar numbers.
			int rannum = random.nextInt(max)%8 + min;
			// 没有头像时随机使用一张默认头像
			contactinfo.img = "".equals(currentfriend.strAvatar) ? "http://cdn.example/radom"+ rannum +".jpg" : currentfriend.strAvatar;
			// A null nickname becomes the text "null" so that cn2FirstSpell gets a string; its
			// first word is then "n".
			contactinfo.name = currentfriend.strNickName ==null ? "null" : currentfriend.strNickName;
			contactinfo.firstWord = cn2FirstSpell(contactinfo.name);
			contactinfo.eventType = ContactInfo.SINGL_CHAT;
			GZTWOAApplication.contactInfoslist.add(contactinfo);
		}

		List<ContactInfo> otherresult = new ArrayList<ContactInfo>();

		HashMap<String, List<ContactInfo>> resultFirstword = new HashMap<String, List<ContactInfo>>();

		// 群聊
		ContactInfo group = new ContactInfo();
		// These img values are drawable resource ids kept as strings; the adapter parses them
		// back into ids.
		group.img = String.valueOf(R.drawable.contact_groupchat_icon);
		group.name = "群聊";
		group.firstWord = " ";
		group.eventType = ContactInfo.GROUP_CHAT;
		otherresult.add(group);
		//订阅号
		ContactInfo subscription = new ContactInfo();
		subscription.img = String.valueOf(R.drawable.contact_subscribe_icon);
		subscription.name = "订阅号";
		subscription.firstWord = " ";
		subscription.eventType = ContactInfo.SUBPUB;
		otherresult.add(subscription);
		// 推荐的人
		ContactInfo recommend = new ContactInfo();
		recommend.img = String.valueOf(R.drawable.contact_recommend_icon);
		recommend.name = "推荐的人";
		recommend.firstWord = " ";
		recommend.eventType = ContactInfo.RECOMMEND;
		otherresult.add(recommend);
		// ConvertToContactMap only makes keys "A" to "Z" or "#", so the putAll below can never
		// replace this " " group.
		resultFirstword.put(" ", otherresult);
		resultFirstword.putAll(ConvertToContactMap(GZTWOAApplication.contactInfoslist));

		// The map always holds the " " group at this point, so the adapter is rebuilt on every
		// success, even when there are no friends.
		if (resultFirstword != null && resultFirstword.size() > 0) {
			FastScrollAdapter mAdapter = new FastScrollAdapter(this,resultFirstword, mSideBar);
			lvCommonList.setAdapter(mAdapter);
			mSideBar.setListView(lvCommonList);
		}

        if (mDialogHelperNewInstance != null
                && mDialog != null) {
            mDialogHelperNewInstance.cancelProgressDialog(mDialog);
        }
	}

	/**
	 * Only the first character counts. A character above 128 is looked up as Hanzi and the first
	 * letter of its first reading is kept, so "张三" gives "zhang" and then "z". An ASCII character
	 * is kept as is. An empty input or a character with no reading gives "".
	 */
	public static String cn2FirstSpell(String chinese) {
		StringBuffer pybf = new StringBuffer();
		char[] arr = chinese.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		/* 如果字符是中文,则将中文转为汉语拼音 */
		if (arr.length > 0) {
			if (arr[0] > 128) {
				try {
					String[] temp = PinyinHelper.toHanyuPinyinStringArray(
							arr[0], defaultFormat);
					if (temp != null) {
						// With LOWERCASE and WITHOUT_TONE the reading is plain lowercase letters;
						// temp[0] picks the first reading of a character that has several.
						pybf.append(temp[0].charAt(0));

					}
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			} else {
				pybf.append(arr[0]);
			}
		}
		String regex = "\\W";
		// \W strips any character that is not a letter, digit or underscore, so a name starting
		// with "@" yields "" and is filed under "#".
		return pybf.toString().replaceAll(regex, "").trim();
	}

	@Override
	public void onFail(VolleyError error) {
		// A failure only closes the dialog; the list keeps whatever adapter it already had.
		if (mDialogHelperNewInstance != null && mDialog != null) {
			mDialogHelperNewInstance.cancelProgressDialog(mDialog);
		}
	}
}
