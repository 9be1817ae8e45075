/*
 * Serializable record of a group's ID, name and league ID, extending Organization.
 */
package com.melneza.model;

import java.io.Serializable;

public class Subordinate extends Organization implements Serializable {

	private static final long serialVersionUID = 9009724807192566493L;

	public int nGroupID;
	public String strName;
	public int nLeagueID;
}
