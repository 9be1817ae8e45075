/*
 * Realm-persisted chat message record: sender id, message id, timestamp, direction, participant,
 * body, group name, read flag, status, sender nickname and avr. Fields are private and reached
 * only through getters and setters. The primitives start at 0 or false until set, so an unset
 * status or direction reads as 0.
 */
package com.melneza.model;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

/**消息*/
@RealmClass
public class MessageDao extends RealmObject {
	
	private String userid;//发送消息人id，用于 判断消息是谁发的
	private String msgid;//消息id 
	private long msgtime;
	private int msgdir;
	private String participant;
	private String msgbody;
	private String groupname;
	private boolean isacked;//如果是 已读 true
	private int status;
	private String nick;//发送者用户名
	private String avr;
	
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getMsgid() {
		return msgid;
	}
	public void setMsgid(String msgid) {
  		this.msgid = msgid;
	}
	public long getMsgtime() {
		return msgtime;
	}
	public void setMsgtime(long msgtime) {
		this.msgtime = msgtime;
	}
	public int getMsgdir() {
		return msgdir;
	}
	public void setMsgdir(int msgdir) {
		this.msgdir = msgdir;
	}
	public String getParticipant() {
		return participant;
	}
	public void setParticipant(String participant) {
		this.participant = participant;
	}
	public String getMsgbody() {
		return msgbody;
	}
	public void setMsgbody(String msgbody) {
		this.msgbody = msgbody;
	}
	public String getGroupname() {
		return groupname;
	}
	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}
	/**
	 * The boolean getter is named isIsacked because the field itself is isacked, so renaming the
	 * field changes the accessor names callers use.
	 */
	public boolean isIsacked() {
		return isacked;
	}
	public void setIsacked(boolean isacked) {
		this.isacked = isacked;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getNick() {
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public String getAvr() {
		return avr;
	}
	public void setAvr(String avr) {
		this.avr = avr;
	}
	
}
