package com.melneza.xmpp.chat;

import android.content.Context;
import android.content.Intent;

import com.lanvinex.gztwoa.application.GZTWOAApplication;
import com.melneza.xmpp.Smack;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;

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
		Context context = GZTWOAApplication.context;
		context.startService(new Intent(context, XMPPChatService.class));
		XMPPChat.getInstance().init(context);
	}

	/** 向一对一消息的发送者 from 发送 msgId 的已读回执（XEP-0184） */
	public void ackMessageRead(String from, String msgId) throws Exception {
		Message ack = new Message(from);
		ack.addExtension(new DeliveryReceipt(msgId));
		Smack.connection.sendStanza(ack);
	}
}
