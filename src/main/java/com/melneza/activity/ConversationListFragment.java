package com.melneza.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;

import com.android.volley.VolleyError;
import com.melneza.R;
import com.melneza.adapter.ConversationListAdapter;
import com.melneza.customview.SwipeListView;
import com.melneza.model.ResultObj;
import com.melneza.xmpp.Smack;
import com.melneza.xmpp.chat.TextMessageBody;
import com.melneza.xmpp.chat.XMPPConversation2;
import com.melneza.xmpp.chat.XMPPMessage;

import de.greenrobot.event.EventBus;

import java.util.UUID;

public class ConversationListFragment extends BaseActivity2 {
    private SwipeListView mSwipeListView;
    private ConversationListAdapter mAdapter;

	@Override
	public void onResume() {
		if (mSwipeListView != null) {
			// The adapter is rebuilt from every stored conversation each time the page returns, so
			// counts and last messages are refreshed. The null check skips the call made before
			// initViews has run.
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

	}

	@Override
	protected void initData() {
        mAdapter = new ConversationListAdapter(this,XMPPConversation2.getAllConversations(), mSwipeListView);
        mSwipeListView.setAdapter(mAdapter);
        // Makes sure the customer-service conversation exists; type 3 is passed again in
        // changeType below.
        XMPPConversation2 mCon = XMPPConversation2.getConversation(mContext,"在线客服", "http://cdn-hz.example/kefu.png", XMPPConversation2.KEFU_ID, 3);
        // Only when that conversation has no messages, an empty incoming text message is saved so
        // it has a last message and shows in the list. The post then reaches
        // onEventMainThread(XMPPMessage), which rebuilds the list.
        if(mCon.getLastMessage()==null){
                XMPPMessage msgOneMessage = XMPPMessage.createReceiveMessage(XMPPMessage.Type.TXT);
                TextMessageBody txtBody = new TextMessageBody("", System.currentTimeMillis());
                msgOneMessage.addBody(txtBody);
                msgOneMessage.setFrom(XMPPConversation2.KEFU_ID);
                msgOneMessage.setReceipt(Smack.userNameNick);
                msgOneMessage.setMsgId(UUID.randomUUID().toString());
                msgOneMessage.setNickname("在线客服");
				mCon.saveMessage(msgOneMessage);
				mCon.save();
				XMPPConversation2.changeType(XMPPConversation2.KEFU_ID, 3);
				EventBus.getDefault().post(msgOneMessage);
        }
	}
	@Override
	public void onEventMainThread(Message msg) {
		
	}
	/**
	 * Any incoming XMPP packet or local message rebuilds the whole adapter instead of updating a
	 * single row.
	 */
	public void onEventMainThread(org.jivesoftware.smack.packet.Message msg) {
        mAdapter = new ConversationListAdapter(this,XMPPConversation2.getAllConversations(), mSwipeListView);
        mSwipeListView.setAdapter(mAdapter);
	}
	public void onEventMainThread(XMPPMessage msg) {
        mAdapter = new ConversationListAdapter(this,XMPPConversation2.getAllConversations(), mSwipeListView);
        mSwipeListView.setAdapter(mAdapter);
	}
	@Override
	public void onSucess(ResultObj response) {
		
	}
	@Override
	public void onFail(VolleyError error) {
		
	}

}
