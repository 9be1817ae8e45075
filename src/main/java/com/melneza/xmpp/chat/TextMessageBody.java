package com.melneza.xmpp.chat;

/** 文本消息 */
public class TextMessageBody extends MessageBody {

	String message;
	long time;

	public TextMessageBody(String text, long time) {
		this.message = text;
		this.time = time;
	}

	public String getMessage() {
		return message;
	}
}
