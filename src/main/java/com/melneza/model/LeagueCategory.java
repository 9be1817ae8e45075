package com.melneza.model;

import java.io.Serializable;

/**
 * Organization entry carrying only a category label, set directly or through setCategory.
 */
public class LeagueCategory extends Organization implements Serializable{
	
	private static final long serialVersionUID = 803569150864240113L;
	
	public String category;
	public void setCategory(String category) {
		this.category = category;
	}
}
