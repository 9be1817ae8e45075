/*
 * Shows the user's XMPP conversations in a swipe list and rebuilds the adapter from
 * XMPPConversation2.getAllConversations() on resume, when shown again and on each incoming Smack
 * or XMPPMessage event. initData makes sure the customer-service conversation exists by seeding it
 * with an empty received message the first time. The title's "+" opens AddConversationDialog,
 * whose callbacks start QR scanning, adding a friend or picking friends for a group. The picked
 * friends are sent as a group-creation request, and a successful reply opens the new group's chat.
 */
package com.melneza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melneza.R;
import com.melneza.adapter.ConversationListAdapter;
import com.melneza.customview.SwipeListView;
import com.melneza.dialog.AddConversationDialog;
import com.melneza.interfaces.OnClickResultListener;
import com.melneza.model.ResultObj;
import com.melneza.model.UsersItem;
import com.melneza.utils.ToastUtil;
import com.melneza.xmpp.Smack;
import com.melneza.xmpp.chat.TextMessageBody;
import com.melneza.xmpp.chat.XMPPConversation2;
import com.melneza.xmpp.chat.XMPPMessage;
import com.lanvinex.gztwoa.net.Config;
import com.lanvinex.gztwoa.net.RequestFactory;
import com.lanvinex.gztwoa.ui.gorup.CaptureActivity;
import com.lanvinex.gztwoa.ui.gorup.FriendInfoFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.UUID;

public class ConversationListFragment extends BaseActivity2 implements OnClickResultListener {
    /**
     * Request codes that tell the two onActivityResult branches apart.
     */
    private static final int REQUEST_CODE_QRCODE = 11;
    private static final int REQUEST_CODE_GROUPCHOICE = 110;
    private SwipeListView mSwipeListView;
    private ConversationListAdapter mAdapter;

	@Override
	public void onResume() {
		// Skipped while the list view has not been looked up yet.
		if (mSwipeListView != null) {
			// A new adapter over the current conversations replaces the old one instead of
			// updating it.
			mAdapter = new ConversationListAdapter(this,XMPPConversation2.getAllConversations(), mSwipeListView);
			mSwipeListView.setAdapter(mAdapter);
		}
		super.onResume();
	}
	/**
	 * 判断当前fragment的显示或者隐藏状态，当fragment在后台时直接隐藏fragment的view外观 即变成白屏，
	 * 并没有真正将fragment从fragmentActivity中摘出去。
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
System.out.println("onHiddenChanged"+hidden);
		if (!hidden){
			if (mSwipeListView != null) {
				mAdapter = new ConversationListAdapter(this,XMPPConversation2.getAllConversations(), mSwipeListView);
				mSwipeListView.setAdapter(mAdapter);
			}
		}
		super.onHiddenChanged(hidden);
	}
    public static ConversationListFragment getInstance(Bundle bundle) {
    	ConversationListFragment fg = new ConversationListFragment();
        fg.setArguments(bundle);
        return fg;
    }
    
	@Override
	protected void setContentViewId(LayoutInflater inflater) {
		contentView = inflater.inflate(R.layout.activity_conversationlist, null);
	}

	@Override
	protected void initViews() {
        mSwipeListView = (SwipeListView) findViewById(R.id.lv_list);
	}

	@Override
	protected void setListener() {
		super.setListener();
		// 标题栏的＋：扫一扫、添加好友、发起群聊
		findViewById(R.id.titleact1_tv_rightbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This fragment is passed as the OnClickResultListener, so the dialog's three
				// choices arrive in onClickFlick, onClickAddfriend and onClickGroupChat.
				new AddConversationDialog(mContext, ConversationListFragment.this).show();
			}
		});
	}

	@Override
	public void onClickFlick() {
		// The scanned text comes back in onActivityResult under REQUEST_CODE_QRCODE.
		startActivityForResult(new Intent(mContext, CaptureActivity.class), REQUEST_CODE_QRCODE);
	}

	@Override
	public void onClickAddfriend() {
		startActivity(new Intent(mContext, AddFriendActivity.class));
	}

	@Override
	public void onClickGroupChat() {
		Intent intent = new Intent(mContext, GroupChatChoice.class);
		// The chooser's selection comes back under REQUEST_CODE_GROUPCHOICE as a JSON array in the
		// "json" extra.
		intent.putExtra(GroupChatChoice.RESULTTYPE, GroupChatChoice.TYPE_CHOICE);
		startActivityForResult(intent, REQUEST_CODE_GROUPCHOICE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 同交友页的扫一扫：二维码是用户ID，打开其资料页
		if (requestCode == REQUEST_CODE_QRCODE && resultCode == Activity.RESULT_OK) {
			try {
				Intent intent = new Intent(mContext, SubActivity.class);
				intent.putExtra(SubActivity.EXTRA_FRAGMENT_NAME, FriendInfoFragment.class.getName());
				// The QR text must be a decimal user id, so "1024" gives 1024. Text that is not a
				// number, or a missing result Intent, throws and falls into the catch below.
				intent.putExtra("EXTRA_FRIEND_ID", Integer.parseInt(data.getStringExtra("QRCODE")));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				// A bad QR code is reported with a toast whose text is empty.
				ToastUtil.show(mContext, "");
			}
		}
		// 选好的好友建群，群名由服务器起；一个都没选则不发请求
		if (requestCode == REQUEST_CODE_GROUPCHOICE && resultCode == Activity.RESULT_OK) {
			ArrayList<UsersItem> picked = new Gson().fromJson(data.getStringExtra("json"),
					new TypeToken<ArrayList<UsersItem>>() {
					}.getType());
			String ids = "";
			for (UsersItem item : picked) {
				// Ids are joined with commas and no trailing comma, so picked users 5, 9 and 12
				// give "5,9,12".
				ids += (ids.length() > 0 ? "," : "") + item.userid;
			}
			// With no one picked, ids stays empty and no request is sent.
			if (ids.length() > 0) {
				// A new map replaces the shared paramsGet, so strAddMemberIDs is its only key.
				paramsGet = new TreeMap<String, String>();
				paramsGet.put("strAddMemberIDs", ids);
				requestGet = RequestFactory.sendRequest(mContext, Config.GetSetclusterUrl, ResultObj.class, paramsGet,
						succGet, errorGet);
				mQueue.add(requestGet);
			}
		}
		// The base class sees every result, whichever branch ran.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void initData() {
        // Unlike onResume, there is no null check here, so initViews must already have set
        // mSwipeListView.
        mAdapter = new ConversationListAdapter(this,XMPPConversation2.getAllConversations(), mSwipeListView);
        mSwipeListView.setAdapter(mAdapter);
        // Makes sure the customer-service conversation exists; CHATTYPE_KEFU is passed again in
        // changeType below.
        XMPPConversation2 mCon = XMPPConversation2.getConversation(mContext,"在线客服", "http://cdn-hz.example/kefu.png", XMPPConversation2.KEFU_ID, XMPPConversation2.CHATTYPE_KEFU);
        // Only a conversation with no last message gets seeded; after that it has a message and
        // this block is skipped.
        if(mCon.getLastMessage()==null){
                // The seed is an empty text message marked as received from KEFU_ID, so the
                // customer-service row has a last message to show.
                XMPPMessage msgOneMessage = XMPPMessage.createReceiveMessage(XMPPMessage.Type.TXT);
                TextMessageBody txtBody = new TextMessageBody("", System.currentTimeMillis());
                msgOneMessage.addBody(txtBody);
                msgOneMessage.setFrom(XMPPConversation2.KEFU_ID);
                msgOneMessage.setReceipt(Smack.userNameNick);
                msgOneMessage.setMsgId(UUID.randomUUID().toString());
                msgOneMessage.setNickname("在线客服");
				mCon.saveMessage(msgOneMessage);
				// The message is saved before the conversation, and the type is set afterwards,
				// before the event is posted.
				mCon.save();
				XMPPConversation2.changeType(XMPPConversation2.KEFU_ID, XMPPConversation2.CHATTYPE_KEFU);
				// Posting the message lets XMPPMessage subscribers react; this class's
				// onEventMainThread(XMPPMessage) rebuilds the list on such an event.
				EventBus.getDefault().post(msgOneMessage);
        }
	}
	@Override
	public void onEventMainThread(Message msg) {
		
	}
	/**
	 * An incoming Smack packet message rebuilds the list from the stored conversations.
	 */
	public void onEventMainThread(org.jivesoftware.smack.packet.Message msg) {
        mAdapter = new ConversationListAdapter(this,XMPPConversation2.getAllConversations(), mSwipeListView);
        mSwipeListView.setAdapter(mAdapter);
	}
	public void onEventMainThread(XMPPMessage msg) {
        mAdapter = new ConversationListAdapter(this,XMPPConversation2.getAllConversations(), mSwipeListView);
        mSwipeListView.setAdapter(mAdapter);
	}
	/** 建群成功：同群聊列表的一行，进入新群的聊天（chatType 1，房间 <nClusterID>@muc.<domain>） */
	@Override
	public void onSucess(ResultObj response) {
		// An nFlag of 1 means the group was created; any other value shows the server's strError.
		if (response.nFlag == 1) {
			Intent intent = new Intent(mContext, ChatActivity.class);
			intent.putExtra("username", response.Data.strClusterName);
			intent.putExtra("userId", response.Data.nClusterID + "@muc." + Smack.domain);
			intent.putExtra("headUrl", "http://oss.example/photo_group.png");
			intent.putExtra("chatType", XMPPConversation2.CHATTYPE_GROUP);
			startActivity(intent);
		} else {
			ToastUtil.show(mContext, response.strError);
		}
	}
	@Override
	public void onFail(VolleyError error) {
		// A network failure only shows a toast; no group chat is opened.
		ToastUtil.show(mContext, R.string.error_network);
	}

}
