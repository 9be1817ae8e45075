/*
 * Lists the group chats the user belongs to in two sections, personal and organization groups,
 * each headed by a LeagueCategory row. get() requests the cluster list, and onSucess rebuilds the
 * rows from the reply's MemberChat and LeagueChat lists. A progress dialog opened in
 * setContentViewId is closed by onSucess or onFail. Tapping a group row opens ChatActivity in
 * group mode with the group JID built from the row's cluster id.
 */
package com.melneza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.melneza.R;
import com.melneza.adapter.GroupChatListAdapter;
import com.melneza.dialog.CustomProgressDialog;
import com.melneza.dialog.DialogHelperNewInstance;
import com.melneza.model.LeagueCategory;
import com.melneza.model.Organization;
import com.melneza.model.ResultObj;
import com.melneza.utils.AnimationHelper;
import com.melneza.xmpp.Smack;
import com.melneza.xmpp.chat.XMPPConversation2;
import com.lanvinex.gztwoa.net.RequestFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class GroupChatListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	int nClusterID;

	private TextView tvTitle;
	private ListView lvCommonList;
	private View searchView;
	private View searchText;
	private TextView myEmpty;
	private CustomProgressDialog mDialog;
	private Animation mAnimation;

	/**
	 * Values for the "status" intent extra read in initData; GetAll is the default.
	 */
	public static final int GetAll = 0x00;
	public static final int GetNotLeaguecadreList = 0x01;
	public static final int Getleaguecommissionerlist = 0x02;
	public static final int GetAddressgrouplist = 0x03;
	public static final int GetZHIBU = 0x04;
	public static final int GetAddresslist = 0x05;

	List<Organization> list;
	GroupChatListAdapter adapter;
	long mBackPressTime;


	/**
	 * adapter is set in initData, so this refresh also runs on the first start, next to the load
	 * from setListener; onSucess replaces the rows, so the groups are listed once.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.e("-Contacts-", "onResume");
		if (adapter != null) {
			get();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == searchView || v == searchText) {
			v.startAnimation(mAnimation);
			Intent intent;
			intent = new Intent(GroupChatListActivity.this, SearchFriendActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Any exception while opening a chat is printed and swallowed, leaving the list screen as
		// it was.
		try {
			Object object = view.getTag();
			// Only rows whose view tag is a ViewHolder1 open a chat; other rows are ignored.
			if (object instanceof GroupChatListAdapter.ViewHolder1) {
				GroupChatListAdapter.ViewHolder1 holder = (GroupChatListAdapter.ViewHolder1) object;
				Bundle bundle = new Bundle();
				bundle.putString("username", holder.strClusterName);
				bundle.putString("userId", holder.nClusterID+"@muc."+Smack.domain);
				bundle.putString("headUrl", "http://oss.example/photo_group.png");
				// The chat type marks a group chat for ChatActivity.
				bundle.putInt("chatType", XMPPConversation2.CHATTYPE_GROUP);
				startActivity(ChatActivity.class, bundle, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initViews() {
		mAnimation = AnimationHelper.getNormalAlphaAnimation(this);
		tvTitle = (TextView) findViewById(R.id.title);
		searchView = findViewById(R.id.search);
		searchText = findViewById(R.id.searchfriendact_et_username);
		lvCommonList = (ListView) findViewById(R.id.lv_list);
		myEmpty = (TextView) findViewById(R.id.empty);
	}

	@Override
	protected void setListener() {
		super.setListener();
		searchView.setOnClickListener(this);
		searchText.setOnClickListener(this);
		lvCommonList.setOnItemClickListener(this);
		lvCommonList.setEmptyView(myEmpty);
		get();
	}

	/**
	 * Sends an empty parameter map. The shared paramsGet is cleared first, so no entries from an
	 * earlier request are sent.
	 */
	private void get() {
			if (paramsGet == null) {
				paramsGet = new TreeMap<String, String>();
			}
			paramsGet.clear();
			requestGet = RequestFactory.sendRequest(GroupChatListActivity.this,
					"https://api.example/MobileApi/Cluster/getclusterlist", ResultObj.class, paramsGet,
					succGet, errorGet);
		mQueue.add(requestGet);
	}

	@Override
	protected void initData() {
		tvTitle.setText(getResources().getString(R.string.contact_groupchat));
		status = getIntent().getIntExtra("status", GetAll);
		list = new ArrayList<Organization>();
		// The adapter is built here but attached to the ListView only in onSucess, after data has
		// arrived.
		adapter = new GroupChatListAdapter(GroupChatListActivity.this, list);

	}

	@Override
	public void onEventMainThread(Message msg) {

	}

	@Override
	public void onSucess(ResultObj response) {
		System.out.println(response);
		// When Data is null, the old rows stay. A null MemberChat or LeagueChat section is left
		// out together with its header.
		if (response.Data != null) {
			list.clear();
			if (response.Data.MemberChat != null) {
				LeagueCategory cate = new LeagueCategory();
				cate.setCategory("个人群聊");
				list.add(cate);
				list.addAll(response.Data.MemberChat);
			}
			if (response.Data.LeagueChat != null) {
				LeagueCategory cate = new LeagueCategory();
				cate.setCategory("组织群聊");
				list.add(cate);
				list.addAll(response.Data.LeagueChat);
			}
			// The adapter is attached again on every success.
			lvCommonList.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		if (response.Users != null) {
			// 暂不处理
		}
		if (mDialogHelperNewInstance != null && mDialog != null) {
			mDialogHelperNewInstance.cancelProgressDialog(mDialog);
		}
	}

	@Override
	public void onFail(VolleyError error) {
		if (mDialogHelperNewInstance != null && mDialog != null) {
			mDialogHelperNewInstance.cancelProgressDialog(mDialog);
		}
	}

	@Override
	protected void setContentViewId() {
		setContentView(R.layout.activity_contactgrouplist);
		// The progress dialog appears as soon as the layout is set, before the first request is
		// sent.
		mDialogHelperNewInstance = new DialogHelperNewInstance();
		mDialog = mDialogHelperNewInstance.showProgressDialog(this, "" , null);
	}

	public void back(View view) {
		this.finish();
	}
	
	private final String mTag = "ContactsActNew";
	/**
	 * Field initializers run at construction, before setContentViewId assigns the helper, so this
	 * null does not undo that assignment.
	 */
	private DialogHelperNewInstance mDialogHelperNewInstance = null;
}
