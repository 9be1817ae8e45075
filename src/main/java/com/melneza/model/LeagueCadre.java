package com.melneza.model;

import java.io.Serializable;

/**
 * Serializable organization entry linking a user to a league and a role: ids, avatar, league name,
 * mobile, real name and role text.
 */
public class LeagueCadre extends Organization implements Serializable {
	
	private static final long serialVersionUID = 5926160672196185708L;
	
	public int nLeagueID;
	public int nUserID;
	public int nRoleID;
	public String strAvatar;
	public String strLeagueName;
	public String strMobile;
	public String strRealName;
	public String strRoleCN;
	
}
