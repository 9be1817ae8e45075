// Stand-in for the Aliyun OSS Android SDK 1.x, which no registry serves: request signing.
package com.alibaba.sdk.android.oss.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OSSToolKit {

	/** The Authorization value "OSS ak:signature", the signature being the Base64 HMAC-SHA1 of content keyed by sk. */
	public static String generateToken(String ak, String sk, String content) {
		Charset utf8 = Charset.forName("UTF-8");
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(sk.getBytes(utf8), "HmacSHA1"));
			return "OSS " + ak + ":" + Base64.encodeToString(mac.doFinal(content.getBytes(utf8)), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
