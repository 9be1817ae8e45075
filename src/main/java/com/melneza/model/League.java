package com.melneza.model;

import java.io.Serializable;

/**
 * Serializable organization entry for one league, holding ids, a branch number, a code, a name and
 * a short name.
 */
public class League extends Organization implements Serializable {

	private static final long serialVersionUID = 6889865688420198964L;

	public int nFid;
	public int nLeagueID;
	public String strLeagueName;
	public int nLeagueBranch;
	public String strLeagueCode;
	public String strLeagueHortName;
	
}
