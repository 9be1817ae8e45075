package com.melneza.model;

import java.io.Serializable;

/**
 * Serializable interaction-invitation entry. Every field is a string, including counts and status
 * codes, so callers must parse values such as likeQty or tagType themselves.
 */
public class InvitationActionModel implements Serializable {

	private static final long serialVersionUID = -1453842332255520486L;
	public String actionId;//互动id
    public String groupName;
    public String tags;
    public String inviteName;//邀请人姓名
    public String time;
    public String actionName;//互动名称
    public String actionImg;//互动图片
    public String tagType;//1.关注，2.报名，3.签到，4.签退，5.追踪
    public String actionStatus;//互动状态   1.互动开始，2.互动结束，3.报名中
    public String likeQty;  // 点赞数
    public String actionInvitId;    
}
