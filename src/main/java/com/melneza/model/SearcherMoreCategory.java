package com.melneza.model;

import java.io.Serializable;

/**
 * Organization entry carrying only a category label, the same shape as LeagueCategory but a
 * distinct type.
 */
public class SearcherMoreCategory extends Organization implements Serializable {

	private static final long serialVersionUID = -4808826072037475807L;
	
	public String category;
	public void setCategory(String category) {
		this.category = category;
	}
}
