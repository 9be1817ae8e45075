// Stand-in for the Umeng social share SDK, which no registry serves: makes SMS a platform shares can go to.
package com.umeng.socialize.sso;

public class SmsHandler {

	private static volatile boolean added;

	public void addToSocialSDK() {
		added = true;
	}

	/** Whether addToSocialSDK has been called in this process. */
	public static boolean isAdded() {
		return added;
	}
}
