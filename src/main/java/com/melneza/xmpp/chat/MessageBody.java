package com.melneza.xmpp.chat;

import com.google.gson.Gson;

/**
 * 消息体的基类；各子类的字段即 JSON 中 body 的内容。
 */
public class MessageBody {

	/** 发送者昵称 */
	public String nickname;

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
