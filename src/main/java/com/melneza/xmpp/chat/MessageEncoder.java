package com.melneza.xmpp.chat;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 消息与 JSON 互转。发送的 XMPP body 与数据库 MessageDao.msgbody 都是这种 JSON：
 * {"type":"TXT","body":{...},"nickname":..,"from":..,"to":..,"msgId":..,"msgTime":..}；
 * 方向、状态、已读等存在 MessageDao 的列里。
 */
public class MessageEncoder {

	private static final Gson gson = new Gson();

	/** 不是 JSON、或没有 type/body 时返回 null */
	public static XMPPMessage getMsgFromJson(String json) {
		if (json == null) {
			return null;
		}
		try {
			JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
			if (!obj.has("type") || !obj.has("body") || !obj.get("body").isJsonObject()) {
				return null;
			}
			XMPPMessage.Type type = XMPPMessage.Type.valueOf(obj.get("type").getAsString());
			XMPPMessage message = XMPPMessage.createReceiveMessage(type);
			message.addBody(gson.fromJson(obj.get("body"), bodyClass(type)));
			message.nickname = getString(obj, "nickname");
			message.from = getString(obj, "from");
			message.to = getString(obj, "to");
			message.msgId = getString(obj, "msgId");
			if (obj.has("msgTime")) {
				message.msgTime = obj.get("msgTime").getAsLong();
			}
			return message;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * @param forStore true：存入数据库的文本；false：作为 XMPP body 发送的文本（不含本机文件路径）
	 */
	public static String getJSONMsg(XMPPMessage message, boolean forStore) {
		JsonObject obj = new JsonObject();
		obj.addProperty("type", message.type.name());
		JsonObject body = gson.toJsonTree(message.body).getAsJsonObject();
		if (!forStore) {
			body.remove("localUrl");
		}
		obj.add("body", body);
		obj.addProperty("nickname", message.nickname);
		obj.addProperty("from", message.from);
		obj.addProperty("to", message.to);
		obj.addProperty("msgId", message.msgId);
		obj.addProperty("msgTime", message.msgTime);
		return gson.toJson(obj);
	}

	private static Class<? extends MessageBody> bodyClass(XMPPMessage.Type type) {
		switch (type) {
			case IMAGE:
				return ImageMessageBody.class;
			case VOICE:
				return VoiceMessageBody.class;
			case SUB:
				return SubMessageBody.class;
			default:
				return TextMessageBody.class;
		}
	}

	private static String getString(JsonObject obj, String name) {
		JsonElement e = obj.get(name);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}
}
