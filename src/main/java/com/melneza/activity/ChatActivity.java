/*
 * Shows one single or group conversation as a list and sends text that the user types over XMPP.
 * initViews reads the intent extras, and initData loads the stored conversation and binds
 * MessageAdapter to it; for a group it also joins the room in a background task. A send builds an
 * XMPPMessage, saves it as in progress and posts it on EventBus. It then delivers it through a
 * chat or the room, saves the final status and posts it again. XMPPMessage and UpChat events call
 * refresh, and the adapter reads rows straight from the conversation at each redraw.
 */
package com.melneza.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.melneza.R;
import com.melneza.adapter.VoicePlayClickListener;
import com.melneza.model.ResultObj;
import com.melneza.utils.EMLog;
import com.melneza.xmpp.Smack;
import com.melneza.xmpp.chat.ImageMessageBody;
import com.melneza.xmpp.chat.MessageEncoder;
import com.melneza.xmpp.chat.SubMessageBody;
import com.melneza.xmpp.chat.TextMessageBody;
import com.melneza.xmpp.chat.VoiceMessageBody;
import com.melneza.xmpp.chat.XMPPConversation2;
import com.melneza.xmpp.chat.XMPPMessage;
import com.lanvinex.gztwoa.data_stroage.sharedpreferences.UserInfo_SF_Util;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.UUID;

import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;

/**
 * 聊天页面。extras："username" 标题，"userId" 对方或群的 JID，"headUrl"，"chatType" 0 单聊 / 1 群聊。
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "ChatActivity";

	/** 收到消息后由 MessageHandler 发出，刷新当前对话 */
	public static class UpChat {
	}

	private String username;
	/**
	 * JID of the peer or of the room; used as the receipt of every sent message and as the room
	 * address in joinRoom.
	 */
	private String toChatUsername;
	private String headUrl;
	/**
	 * Either CHATTYPE_SINGLE, the default when the extra is missing, or CHATTYPE_GROUP; it decides
	 * menu visibility, the room join, the message chat type and whether nicknames show.
	 */
	private int chatType;
	/**
	 * Holds every row shown in the list; it is created in initData, so refresh, the adapter and
	 * sending all need initData to have run first.
	 */
	private XMPPConversation2 conversation;
	/** 群聊房间，只在 execute 的线程里使用 */
	private MultiUserChat muc;

	private View vBack;
	private TextView tvTitle;
	private View vMenu;
	private ListView lvMessages;
	private EditText etContent;
	private Button btnSend;
	private MessageAdapter adapter;

	@Override
	protected void setContentViewId() {
		setContentView(R.layout.chat_activity);
	}

	@Override
	protected void initViews() {
		vBack = findViewById(R.id.chat_back);
		tvTitle = (TextView) findViewById(R.id.chat_title);
		vMenu = findViewById(R.id.chat_menu);
		lvMessages = (ListView) findViewById(R.id.chat_list);
		etContent = (EditText) findViewById(R.id.chat_input);
		btnSend = (Button) findViewById(R.id.chat_send);

		Bundle bundle = getIntent().getExtras();
		username = bundle.getString("username");
		toChatUsername = bundle.getString("userId");
		headUrl = bundle.getString("headUrl");
		chatType = bundle.getInt("chatType", XMPPConversation2.CHATTYPE_SINGLE);
		tvTitle.setText(username);
		// Only group chats show the menu that opens the group details screen.
		if (chatType == XMPPConversation2.CHATTYPE_GROUP) {
			vMenu.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initData() {
		// Must be set before refresh and before the adapter is asked for rows, since both read
		// from it.
		conversation = XMPPConversation2.getConversation(mContext, username, headUrl, toChatUsername, chatType);
		adapter = new MessageAdapter();
		lvMessages.setAdapter(adapter);
		// Brings the unread count to zero and jumps to the newest message as soon as the screen
		// opens.
		refresh();
		if (chatType == XMPPConversation2.CHATTYPE_GROUP) {
			// Joining uses the network, so it goes through execute; a failure is only logged,
			// because send joins again before each group message.
			execute(new Runnable() {
				@Override
				public void run() {
					try {
						joinRoom();
					} catch (Exception e) {
						EMLog.e(TAG, "join " + toChatUsername + ": " + e);
					}
				}
			});
		}
	}

	@Override
	protected void setListener() {
		super.setListener();
		vBack.setOnClickListener(this);
		vMenu.setOnClickListener(this);
		btnSend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == vBack) {
			finish();
		} else if (v == vMenu) {
			Intent intent = new Intent(this, GroupChatDetailActivity.class);
			// Passes on the same extras, so the detail screen gets the room JID, title and chat
			// type.
			intent.putExtras(getIntent().getExtras());
			startActivity(intent);
		} else if (v == btnSend) {
			String text = etContent.getText().toString().trim();
			// Whitespace-only input is ignored, and the field is cleared only when something is
			// actually sent.
			if (text.length() > 0) {
				etContent.setText("");
				sendText(text);
			}
		}
	}

	/** 以自己的 uid 为昵称进入群聊房间（已在房间内则不再进入） */
	private void joinRoom() throws Exception {
		// The room object is made once per screen and reused, so later sends and joins share it.
		if (muc == null) {
			muc = MultiUserChatManager.getInstanceFor(Smack.connection).getMultiUserChat(toChatUsername);
		}
		// Skipping an existing join makes this cheap to repeat before every group send; the
		// nickname is the numeric user id from saved preferences.
		if (!muc.isJoined()) {
			muc.join(UserInfo_SF_Util.getInt(mContext, R.string.GZTWOA_nUserId) + "");
		}
	}

	private void sendText(String text) {
		boolean group = chatType == XMPPConversation2.CHATTYPE_GROUP;
		String nick = UserInfo_SF_Util.getString(mContext, R.string.GZTWOA_USER_strNickName);
		// 1.创建消息
		final XMPPMessage message = XMPPMessage.createSendMessage(XMPPMessage.Type.TXT);
		TextMessageBody txtBody = new TextMessageBody(text, System.currentTimeMillis());
		txtBody.nickname = nick;
		message.addBody(txtBody);
		// 群消息的 from 不带资源：MessageHandler 据此滤掉自己发出的群消息
		message.setFrom(group ? Smack.userName : Smack.userName + "/" + nick);
		// The receipt is the target JID, whether a person or a room.
		message.setReceipt(toChatUsername);
		// Each message gets its own random id.
		message.setMsgId(UUID.randomUUID().toString());
		message.setNickname(nick);
		message.setUserId(Smack.userName);
		// The message stays in progress until send sets SUCCESS or FAIL.
		message.status = XMPPMessage.Status.INPROGRESS;
		if (group) {
			message.setChatType(XMPPMessage.ChatType.GroupChat);
		}
		// 2.保存数据
		conversation.saveMessage(message);
		conversation.save();
		EventBus.getDefault().post(message);
		// 3.发送消息；群消息排在进入房间之后
		if (group) {
			execute(new Runnable() {
				@Override
				public void run() {
					send(message);
				}
			});
		} else {
			// Single-chat messages are sent on the calling thread without a queued task.
			send(message);
		}
	}

	private void send(XMPPMessage message) {
		try {
			// The whole message travels as one JSON string in the XMPP body.
			String json = MessageEncoder.getJSONMsg(message, false);
			if (chatType == XMPPConversation2.CHATTYPE_GROUP) {
				// Joins again if the room is not joined, for example after the join started in
				// initData failed.
				joinRoom();
				muc.sendMessage(json);
			} else {
				// A new chat with the peer JID is created for each message.
				ChatManager.getInstanceFor(Smack.connection).createChat(toChatUsername).sendMessage(json);
			}
			message.status = XMPPMessage.Status.SUCCESS;
		} catch (Exception e) {
			// 未连接或未能进入房间
			EMLog.e(TAG, "send " + toChatUsername + ": " + e);
			// Any exception, including a failed join, only marks the message as failed and does
			// not propagate.
			message.status = XMPPMessage.Status.FAIL;
		}
		// 4.更新信息
		conversation.changeMessage(message);
		EventBus.getDefault().post(message);
	}

	private void refresh() {
		conversation.resetUnreadMsgCount();
		adapter.notifyDataSetChanged();
		// Selects the last row; for example, 5 messages select index 4.
		lvMessages.setSelection(adapter.getCount() - 1);
	}

	/**
	 * UpChat carries no data and only asks for a redraw.
	 */
	public void onEventMainThread(UpChat upChat) {
		refresh();
	}

	public void onEventMainThread(XMPPMessage message) {
		refresh();
	}

	@Override
	public void onEventMainThread(Message msg) {
	}

	@Override
	public void onSucess(ResultObj response) {
	}

	@Override
	public void onFail(VolleyError error) {
	}

	private void showBigImage(ImageMessageBody body) {
		Intent intent = new Intent(this, ShowBigImage.class);
		intent.putExtra("remotepath", body.getRemoteUrl());
		// The remote URL is always passed, and the local file is added as a uri only when the
		// stored path names an existing file.
		if (body.getLocalUrl() != null && new File(body.getLocalUrl()).isFile()) {
			intent.putExtra("uri", Uri.fromFile(new File(body.getLocalUrl())));
		}
		startActivity(intent);
	}

	/** 对话中的消息，一条一行 */
	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts and rows come live from the conversation, so refresh only has to call
			// notifyDataSetChanged.
			return conversation.getMsgCount();
		}

		@Override
		public Object getItem(int position) {
			return conversation.getMessage(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so the nickname, image, unread dot and click listener are reset
			// below before the switch fills in the current message.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.chat_item, parent, false);
			}
			final XMPPMessage message = conversation.getMessage(position);
			LinearLayout row = (LinearLayout) convertView;
			TextView tvNick = (TextView) row.findViewById(R.id.chat_item_nick);
			TextView tvText = (TextView) row.findViewById(R.id.chat_item_text);
			ImageView ivImage = (ImageView) row.findViewById(R.id.chat_item_image);
			ImageView ivUnread = (ImageView) row.findViewById(R.id.chat_item_unread);

			// Sent messages align right and received ones align left.
			boolean send = message.direct == XMPPMessage.Direct.SEND;
			row.setGravity(send ? Gravity.RIGHT : Gravity.LEFT);
			tvNick.setText(message.getNickname());
			// The nickname is shown only for received group messages.
			tvNick.setVisibility(!send && chatType == XMPPConversation2.CHATTYPE_GROUP ? View.VISIBLE : View.GONE);
			// Cancels any image load still pending from an earlier use of this row before the
			// image view is hidden.
			Glide.clear(ivImage);
			ivImage.setVisibility(View.GONE);
			ivUnread.setVisibility(View.GONE);
			row.setOnClickListener(null);

			switch (message.getType()) {
				case TXT:
					tvText.setText(((TextMessageBody) message.getBody()).getMessage());
					break;
				case SUB:
					SubMessageBody subBody = (SubMessageBody) message.getBody();
					tvText.setText(subBody.getName() + "\n" + subBody.getNewsTitle());
					break;
				case VOICE:
					VoiceMessageBody voiceBody = (VoiceMessageBody) message.getBody();
					// Shows the length followed by two apostrophes; for example, 12 becomes 12''.
					tvText.setText(voiceBody.getLength() + "''");
					ivImage.setVisibility(View.VISIBLE);
					ivImage.setImageResource(send ? R.drawable.chatto_voice_playing : R.drawable.chatfrom_voice_playing);
					// 收到而未播放过的语音带一个未读点
					ivUnread.setVisibility(!send && !message.isAcked ? View.VISIBLE : View.GONE);
					// Playback on tap is handled by VoicePlayClickListener, which gets the
					// message, the icon and the unread dot views.
					row.setOnClickListener(new VoicePlayClickListener(message, ivImage, ivUnread, mContext,
							ChatActivity.this, username));
					break;
				case IMAGE:
					final ImageMessageBody imageBody = (ImageMessageBody) message.getBody();
					tvText.setText(R.string.chat_image);
					ivImage.setVisibility(View.VISIBLE);
					// The image is loaded from the remote URL, and tapping the row opens the
					// full-size viewer.
					Glide.with(ChatActivity.this).load(imageBody.getRemoteUrl()).into(ivImage);
					row.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showBigImage(imageBody);
						}
					});
					break;
				default:
					break;
			}
			return convertView;
		}
	}
}
