package com.melneza.xmpp.chat;

/**
 * 聊天消息：类型、消息体、收发方向、状态，以及收发双方。
 * 也作为 EventBus 事件在界面间传递。
 */
public class XMPPMessage {

	public enum Type {
		TXT, IMAGE, VOICE, SUB
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Status {
		CREATE, INPROGRESS, SUCCESS, FAIL
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public Direct direct;
	public Status status;
	public String msgId;
	public String nickname;
	/** 发送者的 JID */
	public String userId;
	/** 毫秒 */
	public long msgTime;
	public boolean unread;
	public boolean isAcked;

	Type type;
	MessageBody body;
	ChatType chatType = ChatType.Chat;
	String from;
	String to;

	XMPPMessage(Type type) {
		this.type = type;
		msgTime = System.currentTimeMillis();
	}

	/** 要发送的消息 */
	public static XMPPMessage createSendMessage(Type type) {
		XMPPMessage message = new XMPPMessage(type);
		message.direct = Direct.SEND;
		message.status = Status.CREATE;
		message.isAcked = true;
		return message;
	}

	/** 收到的消息，未读 */
	public static XMPPMessage createReceiveMessage(Type type) {
		XMPPMessage message = new XMPPMessage(type);
		message.direct = Direct.RECEIVE;
		message.status = Status.SUCCESS;
		message.unread = true;
		return message;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	/** 接收方（单聊为对方 JID，群聊为房间 JID） */
	public void setReceipt(String to) {
		this.to = to;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/** 不含状态：发送前后同一条消息的字符串相同 */
	@Override
	public String toString() {
		return "XMPPMessage{msgId=" + msgId + ", type=" + type + ", from=" + from + ", to=" + to
				+ ", msgTime=" + msgTime + ", body=" + body + "}";
	}
}
