/*
 * Serializable album summary with a first-image path, a name and a count, reached through getters
 * and setters. No serialVersionUID is declared, so the runtime derives one from the class
 * structure and it changes when the fields change.
 */
package com.melneza.model;

import java.io.Serializable;

/**
 * 相册
 */
public class Album implements Serializable {

	private String strFirstImagePath;
	private String strName;
	private int nCount;

	public Album() {
		super();
	}
	
	public String getStrName() {
		return strName;
	}

	public void setStrName(String strName) {
		this.strName = strName;
	}

	public int getnCount() {
		return nCount;
	}

	public void setnCount(int nCount) {
		this.nCount = nCount;
	}

	public String getStrFirstImagePath() {
		return strFirstImagePath;
	}

	public void setStrFirstImagePath(String strFirstImagePath) {
		this.strFirstImagePath = strFirstImagePath;
	}
}
