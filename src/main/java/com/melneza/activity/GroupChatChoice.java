/*
 * Lets the user pick group members from the friend list and returns them to the caller.
 * setListener requests the friend list. onSucess turns each friend into a ContactInfo keyed by
 * JID, groups the contacts by the first spelled letter, and builds a checkable adapter that
 * pre-checks the JIDs given in SELECT. The confirm button collects the checked rows and the SELECT
 * entries that are not friends into UsersItem objects. It returns their Gson JSON under "json"
 * with RESULT_OK.
 */
package com.melneza.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.melneza.R;
import com.melneza.adapter.ContactsChoiceAdapter;
import com.melneza.adapter.FastScrollChoiceAdapter;
import com.melneza.customview.PinnedSectionListView;
import com.melneza.customview.SideBar;
import com.melneza.model.ContactInfo;
import com.melneza.model.Friend;
import com.melneza.model.ResultObj;
import com.melneza.model.UsersItem;
import com.melneza.utils.ToastUtil;
import com.melneza.xmpp.Smack;
import com.lanvinex.gztwoa.net.RequestFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * 群成员选择：好友多选列表（A-Z侧栏），SELECT 中的成员预先勾选，
 * 确定后以 RESULT_OK 返回 "json" = 所选 UsersItem 列表（另加列表外的原有成员）的 Gson 串。
 */
public class GroupChatChoice extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	public static final String RESULTTYPE = "RESULTTYPE";
	/**
	 * Extra key for a String array of member JIDs in the form id@domain; these are pre-checked,
	 * and any that are not friends are returned unchanged.
	 */
	public static final String SELECT = "SELECT";
	public static final int TYPE_CHOICE = 1;

	private PinnedSectionListView lvCommonList;
	private SideBar mSideBar;
	private FastScrollChoiceAdapter mAdapter;
	private View btConfirm;
	/** 好友，按JID索引，返回时取真实姓名 */
	private HashMap<String, Friend> friends = new HashMap<String, Friend>();

	@Override
	protected void setContentViewId() {
		setContentView(R.layout.group_chat_choice);
	}

	@Override
	protected void initViews() {
		lvCommonList = (PinnedSectionListView) findViewById(R.id.allfriendsact_list);
		mSideBar = (SideBar) findViewById(R.id.allfriendsact_letterlistview);
		mSideBar.setPreView((TextView) findViewById(R.id.allfriendsact_tv_toast));
		btConfirm = findViewById(R.id.groupchoice_bt_confirm);
	}

	@Override
	protected void setListener() {
		super.setListener();
		lvCommonList.setOnItemClickListener(this);
		btConfirm.setOnClickListener(this);
		// succGet 在 super.setListener() 里才创建
		paramsGet = new TreeMap<String, String>();
		// Requests page nPage of size nPageSize, both taken from the base class, and tags the
		// request with this class name.
		paramsGet.put("nPage", String.valueOf(nPage));
		paramsGet.put("nPageSize", String.valueOf(nPageSize));
		requestGet = RequestFactory.sendRequest(mContext, "https://api.example/MobileApi/Friend/friendlist",
				ResultObj.class, paramsGet, succGet, errorGet);
		requestGet.setTag(GroupChatChoice.class.getName());
		mQueue.add(requestGet);
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onSucess(ResultObj response) {
		// nFlag 1 means success; any other value shows the server's error text and leaves the list
		// empty.
		if (response.nFlag != 1) {
			ToastUtil.show(this, response.strError);
			return;
		}
		HashMap<String, List<ContactInfo>> map = new HashMap<String, List<ContactInfo>>();
		for (Friend friend : response.FriendList) {
			ContactInfo info = new ContactInfo();
			// The JID is built as id@domain, and SELECT entries must use the same form to be found
			// as friends.
			info.userId = friend.nUserID + "@" + Smack.domain;
			info.jID = info.userId;
			info.img = friend.strAvatar;
			// A null nickname becomes an empty string, so spelling and sorting always get a
			// string.
			info.name = friend.strNickName == null ? "" : friend.strNickName;
			info.firstWord = ContactsListChoiceActivity.cn2FirstSpell(info.name).toUpperCase();
			// The section key is the first uppercase spelled letter; an empty spelling or a first
			// character outside A-Z goes under #. For example, a spelling starting with z gives Z,
			// and one starting with a digit gives #.
			String key = info.firstWord.isEmpty() || info.firstWord.charAt(0) < 'A'
					|| info.firstWord.charAt(0) > 'Z' ? "#" : info.firstWord.substring(0, 1);
			if (!map.containsKey(key)) {
				map.put(key, new ArrayList<ContactInfo>());
			}
			map.get(key).add(info);
			// Friends are kept by JID so that onClick can map checked rows back to ids and real
			// names.
			friends.put(info.userId, friend);
		}
		mAdapter = new FastScrollChoiceAdapter(this, map, mSideBar,
				getIntent().getStringArrayExtra(SELECT));
		lvCommonList.setAdapter(mAdapter);
		mSideBar.setListView(lvCommonList);
	}

	@Override
	public void onFail(VolleyError error) {
		ToastUtil.show(this, R.string.error_network);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only contact rows toggle their check; other row types ignore taps.
		if (mAdapter.getItemViewType(position) == ContactsChoiceAdapter.Item.ITEM) {
			mAdapter.CheckChange(position);
		}
	}

	@Override
	public void onClick(View v) {
		ArrayList<UsersItem> picked = new ArrayList<UsersItem>();
		// Before the list loads, friends is also empty, so every SELECT entry comes back as a bare
		// id.
		if (mAdapter != null) {
			for (ContactsChoiceAdapter.Item item : mAdapter.getItems()) {
				// Only checked rows that carry contact info are counted.
				if (item.info != null && item.isCheck) {
					Friend friend = friends.get(item.info.userId);
					UsersItem user = new UsersItem();
					user.userid = String.valueOf(friend.nUserID);
					// The real name is preferred, with the listed nickname used when it is null.
					user.realname = friend.strRealName == null ? item.info.name : friend.strRealName;
					picked.add(user);
				}
			}
		}
		// 不是好友的原有成员不在列表里、无法取消，照旧带回，免得被移出群
		String[] select = getIntent().getStringArrayExtra(SELECT);
		for (int i = 0; select != null && i < select.length; i++) {
			if (!friends.containsKey(select[i])) {
				UsersItem user = new UsersItem();
				// Keeps the part before @; for example, 12@x gives 12, the same form as a friend's
				// nUserID.
				user.userid = select[i].split("@")[0];
				picked.add(user);
			}
		}
		Intent intent = new Intent();
		intent.putExtra("json", new Gson().toJson(picked));
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onEventMainThread(Message msg) {

	}
}
