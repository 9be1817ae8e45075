package com.melneza.model;

import java.io.Serializable;

/**
 * Serializable profile of another user. All fields are strings: id, names, gender, address,
 * mobile, friend state, signature, role text and cover image.
 */
public class FriUserInfo implements Serializable {

	private static final long serialVersionUID = -5704194107193583866L;
	
	public String userId;
	public String nickName;
	public String gender;
	public String address;
	public String mobile;
	public String friState;
	public String realName;
	public String userSign;
	public String strRoleCN;
	
	public String coverImg;
}
