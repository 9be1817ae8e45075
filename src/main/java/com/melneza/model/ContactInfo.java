package com.melneza.model;

import java.io.Serializable;

public class ContactInfo implements Serializable {
	private static final long serialVersionUID = -1245513583328112752L;

	/**
	 * The values allowed for eventType, which defaults to SINGL_CHAT.
	 */
	public static final int SINGL_CHAT = 0;//端对端聊天
	public static final int GROUP_CHAT = 1;//群组聊天
	public static final int SUBPUB = 2;//订阅号 公众账号
	public static final int RECOMMEND = 3;//联盟推荐
	
	/**通讯录左边字母 a b c....*/
	public String firstWord;
	/***联系人姓名*/
	public String name;
	/**联系人电话号码*/
	public String num;
	/**联系人 id*/
	public String userId;
	/**判断单聊 群聊*/
	public String jID;
	/**类型   单聊为0 群聊为1**/
	public String type;
	/**头像*/
	public String img;
	
	/**
	 * An int field separate from the String field type, so the two can disagree.
	 */
	public int eventType = SINGL_CHAT; 

	@Override
	public String toString() {
		// There is no separator before eventType, so it runs into the img value.
		return "firstWord=" + this.firstWord + " name=" + this.name + " num=" + this.num + " userId=" + this.userId + " jID=" + this.jID + " type=" + this.type + " img=" + this.img + "eventType="+this.eventType;
	}
}
