/*
 * Holds a real name and a user ID, both as strings.
 */
package com.melneza.model;

import java.io.Serializable;

public class UsersItem extends Organization implements Serializable{

	public String realname;
	public String userid;
}
