package com.melneza.xmpp.chat;

/** 图片消息：图片在 OSS 上的地址与文件名，以及本机文件 */
public class ImageMessageBody extends MessageBody {

	String remoteUrl;
	String fileName;
	String localUrl;

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public String getLocalUrl() {
		return localUrl;
	}
}
