// Stand-in for the Umeng social share SDK, which no registry serves: shares by SMS through the system SMS
// composer and to WeChat through WeChat's share screen.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class UMSocialService {

	/** The status code of a share that could not be made. */
	private static final int FAILED = 40000;
	private static final String WECHAT_PACKAGE = "com.tencent.mm";

	private final SocializeEntity entity = new SocializeEntity();
	private String shareContent;
	private SmsShareContent smsShareContent;
	private WeiXinShareContent weiXinShareContent;

	UMSocialService() {
	}

	/** The text shared to a platform that has no content of its own. */
	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setShareMedia(SmsShareContent smsShareContent) {
		this.smsShareContent = smsShareContent;
	}

	public void setShareMedia(WeiXinShareContent weiXinShareContent) {
		this.weiXinShareContent = weiXinShareContent;
	}

	/**
	 * SMS opens the system SMS composer with the text (SmsHandler must have been added); WeChat gets the text, with its
	 * link, in WeChat's own share screen. The share succeeds (200) once the app for it has been opened.
	 */
	public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		int code = FAILED;
		Intent intent = null;
		if (platform == SHARE_MEDIA.SMS && SmsHandler.isAdded()) {
			String text = smsShareContent != null && smsShareContent.getShareContent() != null
					? smsShareContent.getShareContent() : shareContent;
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			intent.putExtra("sms_body", text);
		} else if (platform == SHARE_MEDIA.WEIXIN) {
			WeiXinShareContent wx = weiXinShareContent != null ? weiXinShareContent : new WeiXinShareContent();
			String text = wx.getShareContent() != null ? wx.getShareContent() : shareContent, url = wx.getTargetUrl();
			intent = new Intent(Intent.ACTION_SEND).setPackage(WECHAT_PACKAGE).setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, wx.getTitle());
			intent.putExtra(Intent.EXTRA_TEXT, url == null || String.valueOf(text).contains(url) ? text : text + " " + url);
		}
		if (intent != null) {
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			try {
				context.startActivity(intent);
				code = 200;
			} catch (ActivityNotFoundException e) {
				// no app for it on the device
			}
		}
		listener.onComplete(platform, code, entity);
	}
}
