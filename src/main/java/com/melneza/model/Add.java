/*
 * Serializable organization entry holding an image URL and a name.
 */
package com.melneza.model;

import java.io.Serializable;

public class Add extends Organization implements Serializable {

	private static final long serialVersionUID = 4271165167352875631L;
	
	public String strImgUrl;
	public String strName;
	
}
