package com.melneza.xmpp.chat;

import android.content.Context;

import com.melneza.R;
import com.melneza.xmpp.Smack;
import com.lanvinex.gztwoa.application.GZTWOAApplication;
import com.lanvinex.gztwoa.data_stroage.sharedpreferences.UserInfo_SF_Util;

/**
 * 聊天的启动入口：已登录的用户在服务（开机）启动时加载会话并登录 XMPP。
 */
public class XMPPChat {

	private static XMPPChat instance = new XMPPChat();

	public static XMPPChat getInstance() {
		return instance;
	}

	public void init(Context context) {
		// 未登录过
		if (UserInfo_SF_Util.getInt(context, R.string.GZTWOA_nUserId) == 0) {
			return;
		}
		if (XMPPConversation2.getAllConversations().isEmpty()) {
			GZTWOAApplication.initConfigDBName();
			XMPPConversation2.loadConversations(context);
		}
		if (Smack.connection == null || !Smack.connection.isAuthenticated()) {
			Smack.smackLogin(context, null);
		}
	}
}
