/*
 * Same fields as SubscribeData except the user ID, and the same serialVersionUID value.
 */
package com.melneza.model;

import java.io.Serializable;

public class SubscribeList extends Organization implements Serializable{

	private static final long serialVersionUID = 1791091977942360789L;
	
	public int nSubscribeID;
	
	public String strName;
	
	public int nMemberNum;
	
	public String strAvatar;
	
	public int nNewsID;
	
	public String strNewsTitle;
	
	public String strNewsSendTime;
}
