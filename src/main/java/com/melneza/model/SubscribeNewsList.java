/*
 * Serializable record of one news entry: ID, title, send time, image, remark text and read count.
 */
package com.melneza.model;

import java.io.Serializable;

public class SubscribeNewsList extends Organization implements Serializable{

	private static final long serialVersionUID = 1941867553643059589L;
	
	public int nNewsID;
	
	public String strTitle;
	
	public String strSendTime;
	
	public String strImg;
	
	public String strRemark;
	
	public int nReadNums;
}
