// Stand-in for the Aliyun OSS Android SDK 1.x, which no registry serves: a failed storage operation.
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {

	public OSSException(String message) {
		super(message);
	}

	public OSSException(String message, Throwable cause) {
		super(message, cause);
	}

	@Override
	public String toString() {
		return "OSSException: " + getMessage();
	}
}
