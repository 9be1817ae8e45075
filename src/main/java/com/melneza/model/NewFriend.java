package com.melneza.model;

import java.io.Serializable;

/**
 * Serializable new-friend entry. Every field is a string, including the type code, and they are
 * filled and read directly.
 */
public class NewFriend implements Serializable {
	private static final long serialVersionUID = -3898824582720179683L;

	// 实体类

	public String type;//类型   单聊为0 群聊为1
	public String num;//联系人电话号码
	public String userId;//联系人id
	public String jhID;
	public String name;
	public String img;
	public String content;
	public String firstWord;
}
