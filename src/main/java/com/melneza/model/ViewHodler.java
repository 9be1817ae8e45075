/*
 * Empty base type that SubViewHolder extends; it declares no members.
 */
package com.melneza.model;

public class ViewHodler {
	
}
