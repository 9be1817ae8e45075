// Stand-in for the Umeng social share SDK, which no registry serves: shares by SMS through the system SMS
// composer; WeChat cannot be had here, so a share to it fails.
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

	/** SMS opens the system SMS composer with the text (SmsHandler must have been added); WeChat fails. */
	public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		int code = FAILED;
		if (platform == SHARE_MEDIA.SMS && SmsHandler.isAdded()) {
			String text = smsShareContent != null && smsShareContent.getShareContent() != null
					? smsShareContent.getShareContent() : shareContent;
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			intent.putExtra("sms_body", text);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			try {
				context.startActivity(intent);
				code = 200;
			} catch (ActivityNotFoundException e) {
				// no SMS app on the device
			}
		}
		listener.onComplete(platform, code, entity);
	}
}
