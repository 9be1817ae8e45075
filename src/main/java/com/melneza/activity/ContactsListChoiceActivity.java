/*
 * Lets the user pick one friend from the contact list and returns that friend to the calling
 * screen. get() queues a friend-list request and an update-check request. onSucess rebuilds the
 * application-wide GZTWOAApplication.contactInfoslist from the friends, gives each entry a first
 * letter through cn2FirstSpell, groups the entries by that letter with ConvertToContactMap, and
 * hands the groups to FastScrollAdapter and the SideBar. Tapping a single-chat row sets the result
 * and closes the screen.
 */
package com.melneza.activity;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Response;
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
import com.lanvinex.gztwoa.data_stroage.sharedpreferences.UserInfo_SF_Util;
import com.lanvinex.gztwoa.net.HttpRequest4Zun1;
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

/**
 * 联系人列表
 *
 */
public class ContactsListChoiceActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	long mBackPressTime;
	private PinnedSectionListView lvCommonList;
	private TextView tvToast;
	private Animation mAnimation;
	private final String mTag = "ContactsActNew";
	/**
	 * Shown as soon as the layout is set and dismissed at the end of onSucess, so it covers the
	 * first friend-list load.
	 */
	private CustomProgressDialog mDialog;
	private LayoutInflater mInflater;
	private static SideBar mSideBar;
	public HttpRequest4Zun1<ResultObj> subscribeRequest;
	public TreeMap<String, String> subscribeParams;
	public Response.Listener<ResultObj> subscribeGet;
	public Response.ErrorListener errorGet;
	/**
	 * Last contact version reported by the update-check response. It is held here and not written
	 * to storage.
	 */
	int nVer;
	private String groupId;
	private String[] tabStrings = new String[]{"个人", "管理圈"};
	private TextView[] tabTextViews = null;
	private String tabSelected = "";
	private String mHash = "";
	private DialogHelperNewInstance mDialogHelperNewInstance = null;

	@Override
	public void onResume() {
		super.onResume();
		Log.e("-Contacts-", "onResume");
		get();
	}

	@Override
	protected void setContentViewId() {
		setContentView(R.layout.activity_allfriends_new);
		mDialogHelperNewInstance = new DialogHelperNewInstance();
		mDialog = mDialogHelperNewInstance.showProgressDialog(mContext, "", null);
	}

	/**
	 * Groups contacts into lists keyed by one upper-case letter, with "#" for the rest. A null or
	 * empty input gives an empty map.
	 */
	public HashMap<String, List<ContactInfo>> ConvertToContactMap(List<ContactInfo> mListFriends) {
		HashMap<String, List<ContactInfo>> mContactHashMap = new HashMap<String, List<ContactInfo>>();
		if (mListFriends == null || mListFriends.size() <= 0) {
			return mContactHashMap;
		}
		for (ContactInfo item : mListFriends) {
			String firstWord = item.firstWord.toUpperCase();
			// Example: firstWord "z" becomes key "Z". firstWord "3" is character 51, below 65
			// ('A'), so it goes under "#". An empty firstWord also goes under "#".
			char firstChar = firstWord.isEmpty() ? '#' : firstWord.charAt(0);
			if (firstChar < 65 || firstChar > 90)
				firstWord = "#";
			// Within each letter, contacts keep their input order.
			if (mContactHashMap.containsKey(firstWord)) {
				mContactHashMap.get(firstWord).add(item);
			} else {
				List<ContactInfo> mList=new ArrayList<ContactInfo>();
				mList.add(item);
				mContactHashMap.put(firstWord, mList);
			}
		}
		return mContactHashMap;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			Object object = view.getTag();

			if (object instanceof ContactsAdapter.ViewHolder2) {
				EMLog.e("----------------ONCLIK------------", "START ChatActivity");
				ContactsAdapter.ViewHolder2 viewHolder = (ContactsAdapter.ViewHolder2) object;

				// Only single-chat rows are selectable. Other tags and event types leave the
				// screen open.
				if (viewHolder.eventType == ContactInfo.SINGL_CHAT) {
					String type = viewHolder.type;
					Intent intent = new Intent();
					intent.putExtra("userId", viewHolder.userId);
					intent.putExtra("headUrl", viewHolder.headUrl);
					intent.putExtra("userName", viewHolder.userName);
					// The caller receives userId, headUrl and userName in its activity result with
					// RESULT_OK.
					setResult(RESULT_OK, intent);

					finish();
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initViews() {
			mAnimation = AnimationHelper.getNormalAlphaAnimation(mContext);
			tvToast = (TextView) findViewById(R.id.allfriendsact_tv_toast);
			lvCommonList = (PinnedSectionListView) findViewById(R.id.allfriendsact_list);
			mSideBar = (SideBar) findViewById(R.id.allfriendsact_letterlistview);
			// The side bar shows the touched letter in tvToast.
			mSideBar.setPreView(tvToast);
	}

	@Override
	protected void setListener() {
		super.setListener();
		lvCommonList.setOnItemClickListener(this);

		// Assigned before the get() call below, which passes it to the update-check request.
		subscribeGet = new Response.Listener<ResultObj>() {
			@Override
			public void onResponse(ResultObj response) {
				if (1 == response.nFlag) {
					// 比对通讯录是否有更新
					int local_nVer = UserInfo_SF_Util.getInt(mContext, R.string.GZTWOA_USER_nVer);
					nVer = response.nVer;
					// Example: stored version 3 and server version 5 set the bNew flag. Equal or
					// lower versions leave the flag as it is, and this code never clears it.
					if (local_nVer < response.nVer) {
						UserInfo_SF_Util.setBoolean(mContext, R.string.GZTWOA_USER_bNew, true);
					}
				}
			}
		};
		// 联系人列表网络请求
		get();
	}

	/**
	 * Runs from both setListener and onResume. Each call queues both requests, tagged with this
	 * class name.
	 */
	private void get() {

		if (paramsGet == null)
			paramsGet = new TreeMap<String, String>();
		paramsGet.clear();
		paramsGet.put("nPage", String.valueOf(nPage));
		paramsGet.put("nPageSize", String.valueOf(nPageSize));
		requestGet = RequestFactory.sendRequest(mContext, "https://api.contacts-service.example/MobileApi/Friend/friendlist", ResultObj.class,
				paramsGet, succGet, errorGet);
		requestGet.setTag(ContactsListChoiceActivity.class.getName());
		mQueue.add(requestGet);

		// 获取最新消息条目数请求
		if (subscribeParams == null)
			subscribeParams = new TreeMap<String, String>();
		subscribeParams.clear();
		subscribeRequest = RequestFactory.sendRequest(mContext, "https://api.contacts-service.example/MobileApi/Subscribe/getnewsupdate", ResultObj.class,
				subscribeParams, subscribeGet, errorGet);
		subscribeRequest.setTag(ContactsListChoiceActivity.class.getName());
		mQueue.add(subscribeRequest);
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
		// The shared list is cleared and refilled from FriendList on every success, so it always
		// mirrors the latest response.
		GZTWOAApplication.contactInfoslist.clear();
		for (Friend friend : response.FriendList) {
			ContactInfo contactinfo = new ContactInfo();
			// The user id doubles as the XMPP JID, made of the numeric id, "@" and Smack.domain.
			contactinfo.jID = friend.nUserID + "@" + Smack.domain;
			contactinfo.userId = friend.nUserID + "@" + Smack.domain;
			int max = 8;
			int min = 1;
			Random random = new Random();
			// nextInt(8) gives 0–7. "% 8" leaves it unchanged and "+ 1" shifts it to 1–8, which
			// picks one of eight fallback avatar images.
			int rannum = random.nextInt(max) % (max - min + 1) + min;
			// Only an empty string gets the fallback avatar; any other value, including null, is
			// used as is.
			contactinfo.img = "".equals(friend.strAvatar) ? "http://avatars.contacts-cdn.example/radom" + rannum + ".jpg" : friend.strAvatar;
			// A missing nickname becomes the text "null", so such contacts are filed under N.
			contactinfo.name = friend.strNickName == null ? "null" : friend.strNickName;
			contactinfo.firstWord = cn2FirstSpell(contactinfo.name);
			contactinfo.eventType = ContactInfo.SINGL_CHAT;
			GZTWOAApplication.contactInfoslist.add(contactinfo);
		}
		
		HashMap<String, List<ContactInfo>> contactMap = new HashMap<String, List<ContactInfo>>();
		contactMap.putAll(ConvertToContactMap(GZTWOAApplication.contactInfoslist));
		// An empty friend list leaves whatever adapter the list already had.
		if (contactMap != null && contactMap.size() > 0) {
			FastScrollAdapter mAdapter = new FastScrollAdapter(this, contactMap ,mSideBar);
			lvCommonList.setAdapter(mAdapter);
			mSideBar.setListView(lvCommonList);
		}
		
		// Reached on every success, so the first load's progress dialog is always dismissed here.
		if (mDialogHelperNewInstance != null && mDialog != null) {
			mDialogHelperNewInstance.cancelProgressDialog(mDialog);
		}


	}

	@Override
	public void onFail(VolleyError error) {

	}

	/**
	 * Returns the first letter for a name: the pinyin initial of a leading Chinese character, the
	 * leading character itself otherwise, or "" when nothing usable is left.
	 */
	public static String cn2FirstSpell(String chinese) {
		StringBuffer pybf = new StringBuffer();

		char[] arr = chinese.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		if (arr.length > 0) {
			// Characters above 128 are looked up as Chinese. If a character has several readings,
			// the first one is used, in lower case and without tones.
			if (arr[0] > 128) {
				try {
					String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(arr[0], defaultFormat);
					// A null result means the character has no pinyin, so nothing is appended and
					// the result ends up "".
					if (pinyins != null) {
						pybf.append(pinyins[0].charAt(0));
					}
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			} else {
				// A leading ASCII character is kept with its case, for example "Bob" gives "B";
				// ConvertToContactMap upper-cases it later.
				pybf.append(arr[0]);
			}
		}

		// \W removes anything outside letters, digits and underscore, so "@bob" gives "" and is
		// filed under "#".
		return pybf.toString().replaceAll("\\W", "").trim();

	}
}
