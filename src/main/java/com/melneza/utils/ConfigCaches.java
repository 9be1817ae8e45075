/*
 * String keys naming local caches for new friends, device and server phone contacts, and contacts;
 * each key's value equals its constant name.
 */
package com.melneza.utils;

public class ConfigCaches {
	
	/***
	 *新的朋友，本地资料缓存英文标识
	 */
	public static final String NewFriendListAct_NewFriends_Caches="NewFriendListAct_NewFriends_Caches";
	
	/***
	 * 通讯录，本地资料缓存英文标识
	 */
	public static final String AddressListAct_LocalPhoneInfo_Caches="AddressListAct_LocalPhoneInfo_Caches";
	
	/***
	 * 通讯录，服务器资料缓存英文标识
	 */
	public static final String AddressListAct_ServerPhoneInfo_Caches="AddressListAct_ServerPhoneInfo_Caches";
	
	/***
	 * 通讯录，缓存英文标识
	 */
	public static final String ContactsAct_ContactsInfo_Caches="ContactsAct_ContactsInfo_Caches";
}
