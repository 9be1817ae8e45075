package com.melneza.xmpp.chat;

/** 订阅号文章分享 */
public class SubMessageBody extends MessageBody {

	String name;
	String avatar;
	String newsTitle;
	int nSubscribeID;
	long time;

	public SubMessageBody(String name, String avatar, String newsTitle, int nSubscribeID, long time) {
		this.name = name;
		this.avatar = avatar;
		this.newsTitle = newsTitle;
		this.nSubscribeID = nSubscribeID;
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public String getNewsTitle() {
		return newsTitle;
	}
}
