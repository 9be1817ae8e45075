package com.melneza.model;

import java.io.Serializable;

/**
 * Serializable banner item with an id, an image URL, a subject and a target URL. Fields are public
 * and are set directly, with no checks.
 */
public class BannerList implements Serializable{
	
	private static final long serialVersionUID = 992662898982432802L;
	
	public int nID;                                                   
	public String strImageurl;                                        
	public String strSubject;                                         
	public String strTargeturl;
}
