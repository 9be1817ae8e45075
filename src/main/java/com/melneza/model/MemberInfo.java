package com.melneza.model;

import java.io.Serializable;

/**
 * Serializable member profile. User id and gender are ints, and the nickname, real name, area,
 * league, avatar, role text and mobile are strings.
 */
public class MemberInfo implements Serializable {

	private static final long serialVersionUID = 5320799904141177291L;
	public int nUserID;
	public int nGender;
	public String strNickName;
	public String strRealName;
	public String strAreacn;
	public String strLeagueName;
	public String strAvatar;
	public String strRoleCN;
	public String strMobile;
	
}
