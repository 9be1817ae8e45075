/*
 * Serializable type with a single package-private email field and no methods.
 */
package com.melneza.model;

import java.io.Serializable;

public class message implements Serializable{

	private static final long serialVersionUID = 2569364285613286130L;

	String email;
}
