package com.melneza.model;

import java.io.Serializable;

/**
 * Search result entry; eventType gives the chat kind as an int.
 */
public class SearchNewFriend extends Organization implements Serializable {

	private static final long serialVersionUID = -9037703017840775071L;

	public String firstWord;// 通讯录左边字母 a b c....
	public String name;// 联系人姓名
	public String num;// 联系人电话
	public String userId;// 联系人id
	public String jID;// 用于判断单聊，群聊
	public String type;// 类型 单聊为0 群聊为1
	public String img;// 头像
	/** 0:单聊;1:群聊 */
	public int eventType;
}
