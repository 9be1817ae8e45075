/*
 * Realm-persisted member record for a group conversation: the group id in converId, plus the
 * member's role, user id, nickname and avatar. Fields are private and reached through getters and
 * setters.
 */
package com.melneza.model;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

/**群环信用户  RealmObject*/
@RealmClass
public class GroupChatUsersDao extends RealmObject {

	/**群组id*/
	private String converId;
	/**
	 * Role and user id default to 0, so an unset record can't be told apart from a stored 0.
	 */
	private int nRole;                          
	private int nUserID;                                   
	private String strNickName;                            
	private String strAvatar;

	public int getnRole() {
		return nRole;
	}

	public void setnRole(int nRole) {
		this.nRole = nRole;
	}

	public int getnUserID() {
		return nUserID;
	}

	public void setnUserID(int nUserID) {
		this.nUserID = nUserID;
	}

	public String getStrNickName() {
		return strNickName;
	}

	public void setStrNickName(String strNickName) {
		this.strNickName = strNickName;
	}

	public String getStrAvatar() {
		return strAvatar;
	}

	public void setStrAvatar(String strAvatar) {
		this.strAvatar = strAvatar;
	}

	public String getConverId() {
		return converId;
	}

	public void setConverId(String converId) {
		this.converId = converId;
	}

}
