/*
 * Integer codes 1 to 7 for register, login and friend-fetch steps, plus one shared status field.
 */
package com.melneza.model;

public class State {

	public final static int REGISTING = 1;
	public final static int LOGINING = 2;
	public final static int LOGINFAIL = 3;
	public final static int LOGINSUCCESS = 4;
	public final static int GETFRIEND = 5;
	public final static int GETFRIENDFAIL = 6;
	public final static int END = 7;

	/**
	 * Starts at 0, which matches none of the codes above.
	 */
	public static int statu = 0;
	
}
