// Stand-in for the Aliyun OSS Android SDK 1.x, which no registry serves: how requests are signed.
package com.alibaba.sdk.android.oss.model;

public enum AuthenticationType {
	/** Signed with the access key pair through a TokenGenerator. */
	ORIGIN_AKSK
}
