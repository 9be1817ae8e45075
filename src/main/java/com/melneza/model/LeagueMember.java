package com.melneza.model;

import java.io.Serializable;

/**
 * Serializable organization entry for a league member: user id, real name, avatar and mobile.
 */
public class LeagueMember extends Organization implements Serializable {
	
	private static final long serialVersionUID = 8761777766383603475L;
	
	public int nUserID;
	public String strRealName;
	public String strAvatar;
	public String strMobile;
}
