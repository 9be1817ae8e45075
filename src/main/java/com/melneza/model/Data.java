package com.melneza.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable user-profile payload. Ids and coded values are ints, display values are strings,
 * and it also holds two lists of group relationships, member and group totals, and several token
 * and key strings. The list fields share their names with their element types; Java resolves each
 * use by context. There is no logic, so values stay exactly as assigned.
 */
public class Data implements Serializable {

	private static final long serialVersionUID = 1186335326136599374L;

	public int nGender;
	public int nAreaID;
	public int nStatus;
	public int nBirthday;
	public int nTime;
	public int nUserID;
	public int nLeagueID;
	public int nRequestID;
	public int nHomeTownID;
	public int nTokenID;
	public int nNationalityID;
	public int nClusterID;
	public int nLeagueBranch;
	public int nRoleID;
	public int nNatureID;
	public int nFriendID;
	public int nDegreeID;
	public int nCadre;

	public int nFid;

	public String strMobile;
	public String strPosition;
	public String strGender;
	public String strLeagueName;
	public String strAreacn;
	public String strRealName;
	public String strSalt;
	public String strAddress;
	public String strLeagueCode;
	public String strRoleCN;
	public String strEmail;
	public String strHomeTown;
	public String strToken;
	public String strNatureCN;
	public String strNickName;
	public String strNationality;
	public String strArea;
	public String strDegree;
	public String strDegreecn;
	public String strWorkUnit;
	public String strClusterName;

	public String strIDCard;
	public String strAvatar;
	// 团关系 团队关系
	public List<LeagueChat> LeagueChat;
	// 会员关系 会员关系
	public List<MemberChat> MemberChat;
	// 群总人数
	public int nGroupNum;
	// 会员总人数
	public int nMemberNum;

	/**
	 * These two strings are stored next to strToken, and nothing here relates the three.
	 */
	public String strKey;
	public String strCoreToken;
}
