package com.melneza.model;

import java.io.Serializable;

/**
 * Serializable friend entry with relationship, user id and gender as ints, plus avatar and names.
 */
public class Friend implements Serializable {

	private static final long serialVersionUID = 111410526197884470L;

	public int nRelationship;
	public int nUserID;
	public int nGender;
	public String strAvatar;
	public String strNickName;
	public String strRealName;
	
}
