/*
 * Plain holder of two strings, strThirdType and strThirdUserID, with no behavior.
 */
package com.melneza.model;

public class Third{
	
	public String strThirdType;
	
	public String strThirdUserID;
}
