/*
 * Checked exception for these utilities, carrying an optional message and cause; Utils.getDate
 * throws it when a date string does not parse.
 */
package com.melneza.utils;

import java.io.Serializable;

public class ZDException extends Exception implements Serializable{
	
	/**
	 * A fixed serialVersionUID keeps serialized instances compatible when the class changes.
	 */
	private static final long serialVersionUID = -5947061760606685949L;

	public ZDException(){
		super();
	}

	public ZDException(String detailMessage){
		super(detailMessage);
	}

	public ZDException(Throwable throwable){
		super(throwable);
	}

	public ZDException(String detailMessage, Throwable throwable){
		super(detailMessage, throwable);
	}
}
