/*
 * Serializable record of a subscription with its owner's user ID, member count, avatar, and one
 * news item's ID, title and send time.
 */
package com.melneza.model;

import java.io.Serializable;

public class SubscribeData extends Organization implements Serializable {

	private static final long serialVersionUID = 1791091977942360789L;

	public int nSubscribeID;

	public int nUserID;

	public String strName;

	public int nMemberNum;

	public String strAvatar;

	public int nNewsID;

	public String strNewsTitle;

	public String strNewsSendTime;
}
