/*
 * Turns each incoming chat message into an XMPPMessage, stores it in the matching
 * XMPPConversation2 and posts it on the default EventBus. The body is parsed as JSON. Group
 * messages are recognised by an "@muc." address, and single chats are found by looking up existing
 * conversations by bare JID. When a group has no stored members, or a single chat has no
 * conversation yet, a Volley request to the backend fetches the members or the nickname and
 * avatar. Afterwards an UpChat event is posted so the chat screen can refresh.
 */
package com.melneza.xmpp;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melneza.activity.ChatActivity;
import com.melneza.activity.ContactsGroupListFragment;
import com.melneza.model.ResultObj;
import com.melneza.xmpp.chat.MessageBody;
import com.melneza.xmpp.chat.MessageEncoder;
import com.melneza.xmpp.chat.XMPPConversation2;
import com.melneza.xmpp.chat.XMPPMessage;
import com.lanvinex.gztwoa.net.HttpRequest4Zun1;
import com.lanvinex.gztwoa.net.RequestFactory;

import de.greenrobot.event.EventBus;

import java.util.TreeMap;
import java.util.UUID;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.delay.DelayInformationManager;
import org.jivesoftware.smackx.delay.packet.DelayInformation;

/**
 * 信息接收
 * 
 */
public class MessageHandler extends StanzaHandler {
	/**
	 * Shared by all group messages and cleared and refilled before each member-list request.
	 */
	public TreeMap<String, String> paramsGet;
	public RequestQueue mQueue = null;
	public HttpRequest4Zun1<ResultObj> requestGet;
	public Listener<ResultObj> succGet;
	public ErrorListener errorGet;
	ChatActivity.UpChat upchat = new ChatActivity.UpChat();
	Context context;

	public MessageHandler(XMPPConnection connection, Context context) {
		super(connection);
		this.context = context;
		mQueue = Volley.newRequestQueue(context);
	}

	@Override
	void process(Stanza stanza) {
		// The cast relies on Smack routing only Message stanzas to this handler.
		Message msg = (Message) stanza;

		ReceiveText(msg);

	}

	public void ReceiveText(Message msg) {
		// Drops the resource, so "42@host/phone" becomes "42@host".
		String from = msg.getFrom().split("/")[0];

		DelayInformation delay = DelayInformationManager.getDelayInformation(msg);

		Log.e("解析数据", msg.toString());
		// When the body does not parse, message is null and nothing is stored or posted, not even
		// UpChat.
		XMPPMessage message = MessageEncoder.getMsgFromJson(msg.getBody());
		MessageBody messageBody = message != null ? message.getBody() : null;
		
		// 设置消息为接收
		if (message != null) {

			message.direct = XMPPMessage.Direct.RECEIVE;
			message.setNickname(messageBody.nickname);
			// The id comes from UUID, not from the stanza, so it differs on every receipt.
			message.setMsgId(UUID.randomUUID().toString());
			message.status = XMPPMessage.Status.SUCCESS;
			if (from.contains("@muc.")) {

				// 自己发送的群消息,自动过滤
				if (message.getFrom().equals(Smack.userName)) {
					return;
				}

				// Uses the sender recorded in the delay element when there is one. The nickname
				// becomes the name only if a part follows "/".
				String[] names = (delay != null ? delay.getFrom() : message.getFrom()).split("/");
				
				String name = "";
				if (names.length > 1) {
					name = message.getNickname();
				}

				// 延迟信息显示为自己发出的消息
				if (names[0].equals(Smack.userName)) {
					// 发送者
					message.setFrom(Smack.userName);
					message.direct = XMPPMessage.Direct.SEND;
					// 进度
					message.status = XMPPMessage.Status.SUCCESS;
					// Returns before saving or posting, so neither this message nor the UpChat
					// event goes out.
					return;

				}

				message.setUserId(names[0]);

				message.setChatType(XMPPMessage.ChatType.GroupChat);
			
				// 保存数据库
				
				final XMPPConversation2 conversation = XMPPConversation2
						.getConversation(context,name,"http://static.example/photo_group.png",from, XMPPConversation2.CHATTYPE_GROUP);
				succGet = new Listener<ResultObj>() {
					@Override
					public void onResponse(ResultObj response) {

						if (response.Users != null) {
							conversation.initAllUser(response.Users);
						}

					}
				};
				errorGet = new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				};
				// 数据库内成员为0
				if (conversation.users.size() == 0) {
					if (paramsGet == null) {
						paramsGet = new TreeMap<String, String>();
					}
					paramsGet.clear();
					paramsGet.put("nClusterID",
							from.split("@")[0]);
					requestGet = RequestFactory.sendRequest(context,
							"https://app-backend.example/MobileApi/Cluster/getclusteruserlist", ResultObj.class,
							paramsGet, succGet, errorGet);
					requestGet.setTag(ContactsGroupListFragment.class
							.getName());
					mQueue.add(requestGet);
				}
				conversation.saveMessage(message);
				conversation.save();

				EventBus.getDefault().post(message);
			} else {
				XMPPConversation2 friendconver = XMPPConversation2.getAllConversations()
						.get(from.split("/")[0]);

				// 数据库没有这个好友
				if (friendconver == null) {

					// This local map hides the field and starts null, so the check below builds a
					// new map for every message.
					TreeMap<String, String> paramsGet = null;
					Listener<ResultObj> succGet = new Listener<ResultObj>() {
						@Override
						public void onResponse(ResultObj response) {

							// Only an nFlag of 1 creates the conversation. Any other flag leaves
							// the message unsaved and unposted, though UpChat has already gone
							// out.
							if (response.nFlag == 1) {
								// 保存数据库
								XMPPConversation2 conversation = XMPPConversation2
										.getConversation(context,
												response.Data.strNickName,
												response.Data.strAvatar,
												from, XMPPConversation2.CHATTYPE_SINGLE);
								conversation.saveMessage(message);
								conversation.save();

								EventBus.getDefault().post(message);
							}

						}
					};
					ErrorListener errorGet = new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// 取不到好友信息时仍保存消息，以对方 id 为名
							XMPPConversation2 conversation = XMPPConversation2
									.getConversation(context, from.split("@")[0], "", from, XMPPConversation2.CHATTYPE_SINGLE);
							conversation.saveMessage(message);
							conversation.save();

							EventBus.getDefault().post(message);
						}
					};

					if (paramsGet == null) {
						paramsGet = new TreeMap<String, String>();
					}
					paramsGet.clear();
					// nFriendID is the sender's local part, e.g. "42@host/phone" gives "42".
					paramsGet.put("nFriendID",
							from.split("/")[0].split("@")[0]);
					HttpRequest4Zun1<ResultObj> requestGet = RequestFactory
							.sendRequest(context,
									"https://app-backend.example/MobileApi/Friend/friendinfo",
									ResultObj.class, paramsGet, succGet,
									errorGet);
					requestGet.setTag(MessageHandler.class.getName());
					mQueue.add(requestGet);
				} else {
					// 保存数据库
					String[] names = msg.getFrom().split("/");
					String name = "";
					// The chat type is set only when the raw sender has a resource part; userId is
					// the bare part either way.
					if (names.length > 1) {
						name = message.getNickname();
						message.setChatType(XMPPMessage.ChatType.Chat);
					}

					message.setUserId(names[0]);

					friendconver.saveMessage(message);
					friendconver.save();

					EventBus.getDefault().post(message);
				}
			}

			// 通知Activity更新对话
			EventBus.getDefault().post(upchat);
		}

	}
}
