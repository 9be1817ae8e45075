/*
 * Shows one group chat's details and changes them: the members in a grid, the group's name and the
 * user's own nickname in the group. The grid first shows the members already held by the
 * XMPPConversation2 for the group, then setListener asks the server for the member list, and
 * upUsersGet rebuilds the grid from the reply. A user whose own entry has nRole 1 also gets a
 * trailing Add cell that opens GroupChatChoice. onActivityResult turns each returned screen into a
 * server request: a member add/remove diff, a new group name or a new nickname. The shared list,
 * adapter, conversation and progress dialog fields are reused by every response path.
 */
package com.melneza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melneza.R;
import com.melneza.adapter.GridAppAdapter;
import com.melneza.dialog.CustomProgressDialog;
import com.melneza.dialog.DialogHelper;
import com.melneza.dialog.DialogHelperNewInstance;
import com.melneza.model.Add;
import com.melneza.model.FriUserInfo;
import com.melneza.model.Organization;
import com.melneza.model.ResultObj;
import com.melneza.model.Users;
import com.melneza.model.UsersItem;
import com.melneza.utils.AnimationHelper;
import com.melneza.xmpp.Smack;
import com.melneza.xmpp.chat.XMPPConversation2;
import com.lanvinex.gztwoa.net.HttpRequest4Zun1;
import com.lanvinex.gztwoa.net.RequestFactory;

import java.util.ArrayList;
import java.util.TreeMap;

public class GroupChatDetailActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private View vBack;
	private TextView tvTitle;
	private View vChangName;
	private View vChangNick;
	private View vJubao;
	private TextView tvChangName;
	private TextView tvChangNick;

	private Button btnChat;
	private Button btnDelet;

	private GridAppAdapter adapter;
	/**
	 * Grid rows are Users for members plus, for the group owner only, one trailing Add entry.
	 * onItemClick reads this list by position, and the adapter is built on this same list object.
	 */
	private ArrayList<Organization> list;
	private String juhuiAccount;
	private FriUserInfo mFriUserInfo;
	private String mUserId = "";
	private String mHash = "";
	  private CustomProgressDialog mDialog;
  private DialogHelperNewInstance mDialogHelperNewInstance = null;
  private Animation mAnimation;

	/**
	 * Listener, request and parameter map for loading the member list. Both setListener and
	 * onSucess send it, clearing and refilling the one map each time.
	 */
	private Response.Listener<ResultObj> upUsersGet;
	private HttpRequest4Zun1<ResultObj> upUsersRequest;
	private TreeMap<String, String> upUsersParams;

	@Override
	protected void setListener() {
		super.setListener();
		vBack.setOnClickListener(this);
		vChangName.setOnClickListener(this);
		vChangNick.setOnClickListener(this);
		vJubao.setOnClickListener(this);

	

		// Updates only when the reply carries Users: they are loaded into the conversation with
		// initAllUser, and the grid is then rebuilt from conversation.users rather than from the
		// reply directly.
		upUsersGet = new Response.Listener<ResultObj>() {
			@Override
			public void onResponse(ResultObj response) {
				if (mDialogHelperNewInstance != null && mDialog != null) {
					mDialogHelperNewInstance.cancelProgressDialog(mDialog);
				}
				if (response.Users != null) {
					conversation.initAllUser(response.Users);
					
					// Cleared and refilled in place, so the adapter keeps working on the same list
					// object.
					list.clear();
					boolean ismaster = false;
					for (Users users : conversation.users.values()) {
						list.add(users);
						// The current user is found by building a JID from the member id, e.g.
						// nUserID 42 and domain "d" give "42@d", and comparing it with
						// Smack.userName. Only role 1 makes the user the owner.
						if ((users.nUserID + "@" + Smack.domain).equals(Smack.userName) && users.nRole == 1) {
							ismaster = true;
						}
					}
					if (ismaster) {
						Add additem = new Add();
						// drawable resource id of the member management icon
						additem.strImgUrl = String.valueOf(R.drawable.add_more);
						additem.strName = "成员管理";
						list.add(additem);
					}
					adapter.notifyDataSetChanged();
				}
			}
		};

		mDialogHelperNewInstance = new DialogHelperNewInstance();
		// Each response path (upUsersGet, onSucess, onFail and the rename listeners) closes this
		// dialog.
		mDialog = mDialogHelperNewInstance.showProgressDialog(mContext, "", null);
		if (upUsersParams == null) {
			upUsersParams = new TreeMap<String, String>();
		}
		upUsersParams.clear();
		upUsersParams.put("nClusterID", toChatUsername.split("@")[0]);
		upUsersRequest = RequestFactory.sendRequest(mContext,
				"https://api.example/MobileApi/Cluster/getclusteruserlist", ResultObj.class, upUsersParams,
				upUsersGet, errorGet);
		// Tagging with the class name lets the Volley queue cancel this screen's requests together
		// by tag.
		upUsersRequest.setTag(GroupChatDetailActivity.class.getName());
		mQueue.add(upUsersRequest);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The animation is set before super.onCreate, so it already exists for any setup the base
		// class runs there.
		mAnimation = AnimationHelper.getNormalAlphaAnimation(this) ;
	    super.onCreate(savedInstanceState);
	  }

	@Override
	protected void setContentViewId() {
		setContentView(R.layout.activity_groupchat_detail_);
	}

	@Override
	protected void initViews() {
		vBack = findViewById(R.id.titleact1_llyt_back);
		vChangName = findViewById(R.id.chang_name);
		vChangNick = findViewById(R.id.chang_nick);
		vJubao = findViewById(R.id.chang_jubao);

		tvTitle = (TextView) findViewById(R.id.titleact1_tv_title);

		// Needs the extras "userId" (the group JID) and "username" (the group's display name).
		// "chatType" falls back to CHATTYPE_SINGLE when it is absent.
		Bundle bundle = getIntent().getExtras();
		chatType = bundle.getInt("chatType", XMPPConversation2.CHATTYPE_SINGLE);
		toChatUsername = bundle.getString("userId");
		String nickname = bundle.getString("username");
		tvTitle.setText(nickname + "详情");
		tvChangName = (TextView) findViewById(R.id.groupchat_name);
		tvChangNick = (TextView) findViewById(R.id.groupchat_nick);
		tvChangName.setText(nickname);
		// The conversation is looked up by name, head url, JID and type. Its users map fills the
		// grid before the server replies.
		conversation = XMPPConversation2.getConversation(this, nickname, getIntent()
				.getStringExtra("headUrl"), toChatUsername, chatType);
		list = new ArrayList<Organization>();
		boolean ismaster = false;
		for (Users users : conversation.users.values()) {
			list.add(users);
			// The user's own entry also fills the nickname field, whatever the role.
			if ((users.nUserID + "@" + Smack.domain).equals(Smack.userName) ) {
				tvChangNick.setText(users.strNickName);
				if (users.nRole == 1) {
					ismaster = true;
				}
			}
		}
		// The Add cell is added after every member, so it is always the last position.
		if (ismaster) {
			Add additem = new Add();
			// drawable resource id of the member management icon
			additem.strImgUrl = String.valueOf(R.drawable.add_more);
			additem.strName = "成员管理";
			list.add(additem);
		}
		adapter = new GridAppAdapter(this, list);
		GridView gv = (GridView) findViewById(R.id.grid_app);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
	    v.startAnimation(mAnimation) ;
		if (v == vBack) {
			finish();
		} else if (v == vChangName) {
			Intent nicknameIntent = new Intent(GroupChatDetailActivity.this,
					EditorActivity.class);
			nicknameIntent.putExtra("VALUE", tvChangName.getText().toString());
			// The editor gets the current text under "VALUE". onActivityResult reads the new text
			// back from the same key under REQUEST_CODE_CHANGNAME.
			startActivityForResult(nicknameIntent, REQUEST_CODE_CHANGNAME);
		} else if (v == vChangNick) {
			Intent nicknameIntent = new Intent(GroupChatDetailActivity.this,
					EditorActivity.class);
			nicknameIntent.putExtra("VALUE", tvChangNick.getText().toString());
			startActivityForResult(nicknameIntent, REQUEST_CODE_CHANGNICK);
		} else if (v == vJubao) {
			DialogHelper.getInstance(GroupChatDetailActivity.this).showDialog("", "正在开发中");
		}
	}

	/**
	 * A result with nFlag 1 reloads the member list with the same request setListener sends. Any
	 * other flag shows strError in a dialog.
	 */
	@Override
	public void onSucess(ResultObj response) {
		if (mDialogHelperNewInstance != null && mDialog != null) {
			mDialogHelperNewInstance.cancelProgressDialog(mDialog);
		}
		if (response.nFlag == 1) {
			if (upUsersParams == null) {
				upUsersParams = new TreeMap<String, String>();
			}
			upUsersParams.clear();
			upUsersParams.put("nClusterID", toChatUsername.split("@")[0]);
			upUsersRequest = RequestFactory.sendRequest(mContext,
					"https://api.example/MobileApi/Cluster/getclusteruserlist", ResultObj.class, upUsersParams,
					upUsersGet, errorGet);
			upUsersRequest.setTag(GroupChatDetailActivity.class.getName());
			mQueue.add(upUsersRequest);
		} else {
			DialogHelper.getInstance(GroupChatDetailActivity.this).showDialog("", response.strError
					+ "");
		}
	}

	@Override
	public void onFail(VolleyError error) {
		if (mDialogHelperNewInstance != null && mDialog != null) {
			mDialogHelperNewInstance.cancelProgressDialog(mDialog);
		}
		DialogHelper.getInstance(GroupChatDetailActivity.this).showDialog("",
				error.getMessage() + "");
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onEventMainThread(Message msg) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the Add cell reacts to a tap; tapping a member cell does nothing.
		if (list.get(position) instanceof Add) {
			Bundle bundle = new Bundle();
			bundle.putInt(GroupChatChoice.RESULTTYPE, GroupChatChoice.TYPE_CHOICE);
			// Holds the full JID of every member now shown. onActivityResult later compares the
			// returned selection against this to find who was added or removed.
			selectedlist = new ArrayList<String>();
			for (Organization item : list) {
				if (item instanceof Users) {
					selectedlist.add(((Users) item).nUserID + "@" + Smack.domain);
				}
			}
			String[] strings = new String[selectedlist.size()];
			selectedlist.toArray(strings);
			// When no member entries were found, the array is empty and a notice is shown instead
			// of the choice screen.
			if (strings != null && strings.length > 0) {
				bundle.putStringArray(GroupChatChoice.SELECT, strings);
				startActivityForResult(GroupChatChoice.class, bundle, REQUEST_CODE_GROUPCHOICE);
			} else {
				DialogHelper.getInstance(GroupChatDetailActivity.this).showDialog("",
						"您的通讯录尚未添加好友，请添加好友后邀请。");
			}
		}
	}

	private static final int REQUEST_TO_BE_FRIEND_CODE = 10010;
	private String headUrl;
	private String userName;
	private int chatType;
	/**
	 * The group's chat conversation. initAllUser replaces its members and changeName renames it.
	 */
	private XMPPConversation2 conversation;
	private String toChatUsername;
	
	/**
	 * Request codes that pick which onActivityResult branch handles a returned screen.
	 */
	public final int REQUEST_CODE_GROUPCHOICE = 110;
	public final int REQUEST_CODE_CHANGNAME = 111;
	public final int REQUEST_CODE_CHANGNICK = 112;

	/**
	 * Member JIDs at the moment the choice screen opened. This is the baseline for the add/remove
	 * diff.
	 */
	ArrayList<String> selectedlist ;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Three separate checks; each request code sends its own server request and brings up its
		// own progress dialog.
		if (requestCode == REQUEST_CODE_GROUPCHOICE && resultCode == RESULT_OK) {
			final String strAdd;
			final String strSub;
			// The "json" extra holds an ArrayList of UsersItem whose userid values are bare ids
			// with no "@" part.
			String json = data.getStringExtra("json");
			Gson gson = new Gson();
			ArrayList<UsersItem> returnlist = gson.fromJson(json,
					new TypeToken<ArrayList<UsersItem>>() {
					}.getType());
			String addIds = "";
			String subIds = "";
			// Added means returned but not in selectedlist, compared by the part before "@".
			// Example: selectedlist {"1@d","2@d"} and returned {2,3} give addIds "3," and subIds
			// "1,".
			for (UsersItem item : returnlist) {
				boolean isAdd = true;
				for (String userid : selectedlist) {
					if (item.userid.equals(userid.split("@")[0])) {
						isAdd = false;
					}
				}
				if (isAdd) {
					addIds += item.userid + ",";
				}
			}
			for (String userid : selectedlist) {
				boolean isSub = true;
				for (UsersItem item : returnlist) {
					if (item.userid.equals(userid.split("@")[0])) {
						isSub = false;
					}
				}
				// The current user's own JID never goes into the removal ids, even when it is left
				// out of the returned selection.
				if(!userid.equals(Smack.userName)){
					if (isSub) {
						subIds += userid.split("@")[0] + ",";
					}
				}
			}
			strAdd = addIds;
			strSub = subIds;
			mDialogHelperNewInstance = new DialogHelperNewInstance();
			mDialog = mDialogHelperNewInstance.showProgressDialog(mContext, "", null);
			if (paramsGet == null) {
				paramsGet = new TreeMap<String, String>();
			}
			paramsGet.clear();
			paramsGet.put("nClusterID", toChatUsername.split("@")[0]);
			// The trailing comma is cut, e.g. "3,5," becomes "3,5". An empty string is sent as "".
			paramsGet.put("strAddMemberIDs", strAdd.length() > 0 ? strAdd.substring(0,
					strAdd.length() - 1) : "");
			paramsGet.put("strDelMemberIDs", strSub.length() > 0 ? strSub.substring(0,
					strSub.length() - 1) : "");
			// Sent through the shared paramsGet, requestGet, succGet and errorGet fields, unlike
			// the member-list load.
			requestGet = RequestFactory.sendRequest(this,
					"https://api.example/MobileApi/Cluster/setclustermember", ResultObj.class, paramsGet,
					succGet, errorGet);
			requestGet.setTag(GroupChatDetailActivity.class.getName());
			mQueue.add(requestGet);
		}
		if (requestCode == REQUEST_CODE_CHANGNAME && resultCode == RESULT_OK) {
			final String value = data.getStringExtra("VALUE");

			// A fresh map and listener are made for each rename, so the listener keeps the final
			// value it must show.
			TreeMap<String, String> changenameParams = new TreeMap<String, String>();
			Response.Listener<ResultObj> changenameGet = new Response.Listener<ResultObj>() {
				@Override
				public void onResponse(ResultObj response) {
					if (mDialogHelperNewInstance != null && mDialog != null) {
						mDialogHelperNewInstance.cancelProgressDialog(mDialog);
					}
					// The UI and conversation name change only once the server accepts the name; a
					// refusal shows its reason instead.
					if (response.nFlag != 1) {
						DialogHelper.getInstance(GroupChatDetailActivity.this).showDialog("", response.strError + "");
						return;
					}
					tvChangName.setText(value);
					tvTitle.setText(value + "详情");
					conversation.changeName(value);
				}
			};

			mDialogHelperNewInstance = new DialogHelperNewInstance();
			mDialog = mDialogHelperNewInstance.showProgressDialog(mContext, "", null);
			changenameParams.put("nClusterID", toChatUsername.split("@")[0]);
			changenameParams.put("strClusterName", value);
			HttpRequest4Zun1<ResultObj> changenameRequest = RequestFactory.sendRequest(mContext,
					"https://api.example/MobileApi/Cluster/updatecluster", ResultObj.class, changenameParams,
					changenameGet, errorGet);
			mQueue.add(changenameRequest);
		}

		if (requestCode == REQUEST_CODE_CHANGNICK && resultCode == RESULT_OK) {
			final String value = data.getStringExtra("VALUE");

			TreeMap<String, String> changenickParams = new TreeMap<String, String>();
			Response.Listener<ResultObj> changenickGet = new Response.Listener<ResultObj>() {
				@Override
				public void onResponse(ResultObj response) {
					if (mDialogHelperNewInstance != null && mDialog != null) {
						mDialogHelperNewInstance.cancelProgressDialog(mDialog);
					}
					// Only the entry for the logged-in user is renamed, once the server accepts it.
					// The grid is then redrawn so the new nickname shows.
					if (response.nFlag != 1) {
						DialogHelper.getInstance(GroupChatDetailActivity.this).showDialog("", response.strError + "");
						return;
					}
					for (Organization item : list) {
						if (item instanceof Users) {
							Users users = (Users) item;
							if ((users.nUserID + "@" + Smack.domain).equals(Smack.userName)) {
								users.strNickName = value;
							}
						}
					}
					tvChangNick.setText(value);
					adapter.notifyDataSetChanged();
				}
			};

			mDialogHelperNewInstance = new DialogHelperNewInstance();
			mDialog = mDialogHelperNewInstance.showProgressDialog(mContext, "", null);
			changenickParams.put("nClusterID", toChatUsername.split("@")[0]);
			// The user's id is the part of Smack.userName before "@".
			changenickParams.put("nUserID", Smack.userName.split("@")[0]);
			changenickParams.put("strNickName", value);
			HttpRequest4Zun1<ResultObj> changenickRequest = RequestFactory.sendRequest(mContext,
					"https://api.example/MobileApi/Cluster/updateclustermember", ResultObj.class, changenickParams,
					changenickGet, errorGet);
			mQueue.add(changenickRequest);
		}
	}
}
