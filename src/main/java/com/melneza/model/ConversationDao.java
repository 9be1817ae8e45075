/*
 * Realm-persisted record of one conversation: the other party's id, the unread count, the display
 * name, the avatar URL and a type flag. Fields are private and reached through getters and
 * setters. The unread count and the type start at 0 until set.
 */
package com.melneza.model;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

/**会话 for Realm*/
@RealmClass
public class ConversationDao extends RealmObject{
	
	/**对方id*/
	private String converId;  
	/**未读消息条数*/   
	private int unreadMsgCount = 0;  
	
	/**用户昵称*/
	private String username;                                          
	/**头像*/      
	private String headURL;
	
	/**类型 单聊为0 群聊为1**/
	private int type=0;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getConverId() {
		return converId;
	}

	public void setConverId(String converId) {
		this.converId = converId;
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getHeadURL() {
		return headURL;
	}

	public void setHeadURL(String headURL) {
		this.headURL = headURL;
	}

}
