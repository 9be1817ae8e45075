package com.melneza.model;

/**
 * Phone contact entry. The two ids are boxed Long, so they default to null rather than 0.
 */
public class PhoneInfo {

	public String name;
	public String number;
	public String sortKey;
	public Long contactId;
	public Long photoId;
}
