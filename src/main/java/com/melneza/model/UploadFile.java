/*
 * Serializable holder of a file name, a name and the file's bytes, filled by the constructor or
 * the setters.
 */
package com.melneza.model;

import java.io.Serializable;

public class UploadFile implements Serializable {
	private static final long serialVersionUID = -1734517574219620377L;
	private String strFileName;
	private String strName;
	private byte[] fileBytes;

	public UploadFile() {
	}

	/**
	 * Keeps the given array itself, so later changes to it show through getFileBytes.
	 */
	public UploadFile(String strFileName, String strName, byte[] fileBytes) {
		this.strFileName = strFileName;
		this.strName = strName;
		this.fileBytes = fileBytes;
	}

	public String getStrFileName() {
		return strFileName;
	}

	public void setStrFileName(String strFileName) {
		this.strFileName = strFileName;
	}

	public String getStrName() {
		return strName;
	}

	public void setStrName(String strName) {
		this.strName = strName;
	}

	/**
	 * Returns the stored array, not a copy; a caller that modifies it changes this object's
	 * content.
	 */
	public byte[] getFileBytes() {
		return fileBytes;
	}

	public void setFileBytes(byte[] fileBytes) {
		this.fileBytes = fileBytes;
	}
}
