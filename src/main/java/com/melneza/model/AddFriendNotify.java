/*
 * Plain data holder for a real name, an avatar and a user id, all strings.
 */
package com.melneza.model;

public class AddFriendNotify {

	public String realname;
	public String avatar;
	
	public String userid;
}
