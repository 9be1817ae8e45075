/*
 * Serializable organization entry for a member conversation. Its fields and serialVersionUID value
 * match LeagueChat, but it is a separate class.
 */
package com.melneza.model;

import java.io.Serializable;

/**会员会话*/
public class MemberChat extends Organization implements Serializable{

	private static final long serialVersionUID = -520501215536547373L;
	
	public int nClusterID;
	/**团类型*/
	public int nClusterType;
	/**创建人*/
	public int nCreator;
	/**人数*/
	public int nMemberNums;
	/**群名称*/
	public String strClusterName;
	/**创建时间*/
	public String strCreateTime;
	/**创建人名称*/
	public String strCreatorName;
}
