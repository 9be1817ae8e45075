/*
 * Serializable record of a user in a list: ID, role number, nickname, join time and avatar.
 */
package com.melneza.model;

import java.io.Serializable;

public class Users extends Organization implements Serializable{

	private static final long serialVersionUID = 1186335326136599374L;
	
	public int nUserID;
	
	public int nRole;
	
	public String strNickName;
	
	public String strJoinTime;
	
	public String strAvatar;
}
