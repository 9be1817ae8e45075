package com.melneza.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable response envelope whose one class carries the fields of many different server
 * replies. A given reply fills only its own fields, and the rest keep null or 0. The field groups
 * cover identity and login, organization and friend lists, paging, status text and app-version
 * data.
 */
public class ResultObj implements Serializable {

	private static final long serialVersionUID = -6705224382895211859L;

	public int nID;

	public String userid;
	
	public String strIDCard;
	public String strMobile;
	public String strRoleCN;
	public String strRealName;
	public String strToken;
	public String strCode;
	// 登录次数
	public int nLoginId;
	// 0:请先绑定,1:请设置密码
	public int nFlag;
	public List<Agency> AddrdssGroup;
	public List<Subordinate> AddrdssGroupList;
	public List<SubordinateMember> AddrdssList;
	// 请求验证回调
	public message message;
	// *******用户注册***********
	public String error;

	// *******获取社区信息
	// 列表端部图
	public SubscribeData SubscribeData;

	public List<SubscribeList> SubscribeList;    
	
	public List<SubscribeNewsList> SubscribeNewsList;
	
	// 用户登录相关信息
	public Data Data;

	public Third Third;
	
	public List<League> LeagueList;// 字段详见 League.java
	public List<Users> Users;
	public List<BannerList> BannerList;
	public List<LeagueCadre> LeagueCadreList;
	public List<LeagueMember> LeagueMemberList;
	
	public MemberInfo MemberInfo;
	
	public List<App> AppList;// 字段详见App.java
	public List<Friend> FriendList;// 好友的数据

	// 分页属性
	public int nMaxPage;
	/**
	 * Paging values come as a set: the total, the highest page and the current page.
	 */
	public int nTotal;
	public int nCurPage;
	
	// 获取数据返回情况
	public String strMessage;
	public String strError;
	
	/** ----- 获取最新应用版本号 ------ */
	public int nVer; // 版本号
	public String strVersion; // 版本名称
	public String strDownUrl; // 下载网址
	public String strUpdateInfo; // 更新消息
	/**
	 * UpdateDialog.setData treats only the value 1 as forced, so 0 or any other value leaves the
	 * update optional.
	 */
	public int nForcedUpdate;  //   是否强制升级（0为否，1为是）
}
