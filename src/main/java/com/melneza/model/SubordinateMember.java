/*
 * Serializable record of one group member: user and role IDs, real name, mobile, avatar, league
 * name and role label.
 */
package com.melneza.model;

import java.io.Serializable;

public class SubordinateMember extends Organization implements Serializable {

	private static final long serialVersionUID = -4640334042657419940L;

	public int nUserID;
	public int nRoleID;
	public String strRealName;
	public String strMobile;
	public String strAvatar;
	public String strLeagueName;
	public String strRoleCN;
}
