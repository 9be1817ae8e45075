package com.melneza.xmpp.chat;

import com.melneza.model.MessageDao;
import com.lanvinex.gztwoa.application.GZTWOAApplication;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * 消息库（GZTWOAApplication.messageConfig）的单项更新。
 */
public class XMPPChatDB {

	private static XMPPChatDB instance = new XMPPChatDB();

	public static XMPPChatDB getInstance() {
		return instance;
	}

	public void updateMessageAck(String msgId, boolean isAcked) {
		Realm realm = Realm.getInstance(GZTWOAApplication.messageConfig);
		realm.beginTransaction();
		RealmResults<MessageDao> result = realm.where(MessageDao.class).equalTo("msgid", msgId).findAll();
		for (MessageDao dao : result) {
			dao.setIsacked(isAcked);
		}
		realm.commitTransaction();
		realm.close();
	}
}
