// Stand-in for the Umeng social share SDK, which no registry serves: what a share by SMS sends.
package com.umeng.socialize.media;

public class SmsShareContent {

	private String shareContent;

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public String getShareContent() {
		return shareContent;
	}
}
