package com.melneza.model;

import java.io.Serializable;

/**
 * Serializable organization entry carrying a league id, a name and a type id.
 */
public class Agency extends Organization implements Serializable{

	private static final long serialVersionUID = -5345414186433923894L;
	
	public int nLeagueID;
	public String strName;
	public int nTypeID;
}
