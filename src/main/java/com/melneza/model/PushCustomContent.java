package com.melneza.model;

import java.io.Serializable;

/**
 * Serializable payload with two user id strings. No serialVersionUID is declared, so the runtime
 * derives one from the class.
 */
public class PushCustomContent implements Serializable {

	public String userid;
	public String fuserid;
	
}
