package com.melneza.xmpp.chat;

import android.content.Context;
import android.content.Intent;

import com.lanvinex.gztwoa.application.GZTWOAApplication;

/**
 * 聊天服务管理与消息已读回执。
 */
public class XMPPChatManager {

	private static XMPPChatManager instance = new XMPPChatManager();

	/** 为 true 时服务销毁后不再重启 */
	public boolean stopService = false;

	public static XMPPChatManager getInstance() {
		return instance;
	}

	/** 启动聊天服务，需要时登录 */
	public void doStartService() {
		Context context = GZTWOAApplication.getInstance();
		context.startService(new Intent(context, XMPPChatService.class));
		XMPPChat.getInstance().init(context);
	}

	/** 标记 from 发来的消息 msgId 已读 */
	public void ackMessageRead(String from, String msgId) {
		XMPPConversation2 conversation = from == null ? null
				: XMPPConversation2.getAllConversations().get(from.split("/")[0]);
		if (conversation != null) {
			for (XMPPMessage message : conversation.messages) {
				if (msgId.equals(message.msgId)) {
					message.isAcked = true;
				}
			}
		}
		XMPPChatDB.getInstance().updateMessageAck(msgId, true);
	}
}
