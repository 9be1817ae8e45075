package com.melneza.model;

import java.io.Serializable;

/**
 * Serializable organization entry with a category label and a resource id, set directly or through
 * the setters.
 */
public class EmptyCategory extends Organization implements Serializable{
	private static final long serialVersionUID = -4995213982222250577L;
	
	public String category;
	public int resId;
	
	public void setResId(int resId){
		this.resId = resId;
	}
	public void setCategory(String category) {
		this.category = category;
	}
}
